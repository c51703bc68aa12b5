/*
 * Renders ul, ol and li tags for Html.fromHtml with two stacks that grow and shrink together: the
 * list type and the item counter of each open list. Each li starts a new line, indented one tab
 * per level beyond the first. It then gets a bullet for ul or the next number for ol.
 */
package com.lorvilor.bollaverdeliveapp.utils;

import android.text.Editable;
import android.text.Html;

import java.util.Vector;

import org.xml.sax.XMLReader;

public class ListTagHandler implements Html.TagHandler {

    private int lastNumber = 0;
    private Vector<String> tagStack =new Vector<String>();
    private Vector<Integer> counterStack =new Vector<Integer>();

    @Override
    public void handleTag(final boolean opening, final String tag,
                          final Editable output, final XMLReader xmlReader) {

        if (tag.equals("ul") || tag.equals("ol")) {
            if (opening) {
                // Opening a list pushes its type and a counter of 0. Closing it pops both, which
                // keeps the stacks the same depth.
                tagStack.add(tagStack.size(), tag);
                counterStack.add(counterStack.size(), 0);
            } else {
                tagStack.removeElementAt(tagStack.size()-1);
                counterStack.removeElementAt(counterStack.size()-1);
            }

        } else if (tag.equals("li") && opening) {
            appendListItem(output);
        }

    }

    private void appendListItem(final Editable output) {

        // An li must be inside a ul or ol, since lastElement throws on an empty stack.
        if (tagStack.lastElement().equals("ul")) {

            if (output.length() != 0) {
                output.append("\n");
            }

            // Example: an item in a list nested two deep gets one tab.
            for (int i = 1; i < counterStack.size(); i++) {
                output.append("\t");
            }

            output.append("\u2022"+" ");

        } else if (tagStack.lastElement().equals("ol")) {
            // Example: the first item reads counter 0 and writes "1. ", then stores 1 so that the
            // next item writes "2. ".
            lastNumber = counterStack.lastElement();

            int nextNumber = lastNumber+1;

            if (output.length() != 0) {
                output.append("\n");
            }

            for (int i = 1; i < counterStack.size(); i++) {
                output.append("\t");
            }

            output.append(nextNumber+". ");

            counterStack.removeElementAt(counterStack.size()-1);
            counterStack.add(counterStack.size(), nextNumber);
        }

    }

}
