/*
 * Turns an inflated layout's root view into the generated binding class for the 21 layouts this
 * module declares. Every lookup first translates the Android layout resource id into a local index
 * from 1 to 21 through LAYOUT_IDS. It then checks the root view's tag against the
 * "layout/<name>_0" string before choosing which binding constructor to call. getLayoutId runs the
 * same mapping backwards, from tag to resource id, and convertBrIdToString names the bindable
 * property ids. collectDependencies hands over one further mapper from the data binding library,
 * and LAYOUT_IDS is filled once in the static initializer and only read after that.
 */
package com.lorvilor.bollaverdeliveapp;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

import com.lorvilor.bollaverdeliveapp.binding.PowersListBinding;
import com.lorvilor.bollaverdeliveapp.binding.SubscribeEmailBinding;
import com.lorvilor.bollaverdeliveapp.binding.SubscribeProfileBinding;
import com.lorvilor.bollaverdeliveapp.binding.PartyFollowerBindingImpl;
import com.lorvilor.bollaverdeliveapp.binding.PartyGroupBindingImpl;
import com.lorvilor.bollaverdeliveapp.binding.PartyItemBindingImpl;
import com.lorvilor.bollaverdeliveapp.binding.PowerListBindingImpl;
import com.lorvilor.bollaverdeliveapp.binding.SlotListBindingImpl;
import com.lorvilor.bollaverdeliveapp.binding.CreatePgBindingImpl;
import com.lorvilor.bollaverdeliveapp.binding.PartyCreateDescriptionBindingImpl;
import com.lorvilor.bollaverdeliveapp.binding.PartyCreateDescriptionLandscapeBindingImpl;
import com.lorvilor.bollaverdeliveapp.binding.PartyInfoBindingImpl;
import com.lorvilor.bollaverdeliveapp.binding.ActivityPartyFollowerBindingImpl;
import com.lorvilor.bollaverdeliveapp.binding.LeaderActivityBindingImpl;
import com.lorvilor.bollaverdeliveapp.binding.PartiesListBindingImpl;
import com.lorvilor.bollaverdeliveapp.binding.BottomSheetBindingImpl;
import com.lorvilor.bollaverdeliveapp.binding.ActivityBarBindingImpl;
import com.lorvilor.bollaverdeliveapp.binding.HeraldBindingImpl;
import com.lorvilor.bollaverdeliveapp.binding.LeaderManageBinding;
import com.lorvilor.bollaverdeliveapp.binding.PartyLeaderFollowersBinding;
import com.lorvilor.bollaverdeliveapp.binding.PowerDetailBinding;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Maps R.layout resource ids to a dense local index, so that getDataBinder can switch on small
     * ints; the capacity of 21 matches the number of puts below. The indexes start at 1 because
     * SparseIntArray.get returns 0 for a missing key, which lets 0 mean "not a layout of this
     * module".
     */
    private static final SparseIntArray LAYOUT_IDS = new SparseIntArray(21);

    static {
        // Each index here must match the case with the same number in getDataBinder. A layout
        // given a put but no case falls out of the switch and gets null.
        LAYOUT_IDS.put(R.layout.activity_create_char, 1);
        LAYOUT_IDS.put(R.layout.activity_create_party_background, 2);
        LAYOUT_IDS.put(R.layout.activity_create_party_description, 3);
        LAYOUT_IDS.put(R.layout.activity_leader_bottomsheet, 4);
        LAYOUT_IDS.put(R.layout.activity_party_follower, 5);
        LAYOUT_IDS.put(R.layout.activity_party_leader, 6);
        LAYOUT_IDS.put(R.layout.activity_party_selection, 7);
        LAYOUT_IDS.put(R.layout.activity_powerups, 8);
        LAYOUT_IDS.put(R.layout.activity_qrcode_scanner, 9);
        LAYOUT_IDS.put(R.layout.fragment_leader_background, 10);
        LAYOUT_IDS.put(R.layout.fragment_leader_bottomsheet, 11);
        LAYOUT_IDS.put(R.layout.fragment_leader_party, 12);
        LAYOUT_IDS.put(R.layout.fragment_power_details, 13);
        LAYOUT_IDS.put(R.layout.fragment_powerups, 14);
        LAYOUT_IDS.put(R.layout.fragment_registerstep1, 15);
        LAYOUT_IDS.put(R.layout.fragment_registerstep2, 16);
        LAYOUT_IDS.put(R.layout.list_party_followers, 17);
        LAYOUT_IDS.put(R.layout.party_list_group, 18);
        LAYOUT_IDS.put(R.layout.party_list_item, 19);
        LAYOUT_IDS.put(R.layout.power_list_item, 20);
        LAYOUT_IDS.put(R.layout.slot_list_item, 21);
    }

    /**
     * Returns the binding for a single root view, or null when layoutId is not one of this
     * module's layouts. For a known layout, a null tag throws RuntimeException, and a tag other
     * than the expected "layout/<name>_0" throws IllegalArgumentException naming the layout and
     * the tag received. For example, R.layout.party_list_item maps to 19, and a root tagged
     * "layout/party_list_item_0" yields a new PartyItemBindingImpl.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // An unknown layoutId gives 0 here, which skips the whole block and returns null.
        int localizedLayoutId = LAYOUT_IDS.get(layoutId);
        if(localizedLayoutId > 0) {
            // The tag is read only once the layout is known to be one of ours, so an untagged view
            // from another module's layout does not throw here.
            Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch(localizedLayoutId) {
                case  1: {
                    // equals is called on the string constant, so a tag that is not a String
                    // simply fails the match and reaches the throw below, rather than causing a
                    // ClassCastException.
                    if ("layout/activity_create_char_0".equals(tag)) {
                        return new CreatePgBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_create_char is invalid. Received: " + tag);
                }
                case  2: {
                    if ("layout/activity_create_party_background_0".equals(tag)) {
                        // The binding class names do not follow the layout names here:
                        // activity_create_party_background builds
                        // PartyCreateDescriptionBindingImpl, and case 3 builds
                        // PartyCreateDescriptionLandscapeBindingImpl.
                        return new PartyCreateDescriptionBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_create_party_background is invalid. Received: " + tag);
                }
                case  3: {
                    if ("layout/activity_create_party_description_0".equals(tag)) {
                        return new PartyCreateDescriptionLandscapeBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_create_party_description is invalid. Received: " + tag);
                }
                case  4: {
                    if ("layout/activity_leader_bottomsheet_0".equals(tag)) {
                        return new PartyInfoBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_leader_bottomsheet is invalid. Received: " + tag);
                }
                case  5: {
                    if ("layout/activity_party_follower_0".equals(tag)) {
                        return new ActivityPartyFollowerBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_party_follower is invalid. Received: " + tag);
                }
                case  6: {
                    if ("layout/activity_party_leader_0".equals(tag)) {
                        return new LeaderActivityBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_party_leader is invalid. Received: " + tag);
                }
                case  7: {
                    if ("layout/activity_party_selection_0".equals(tag)) {
                        return new PartiesListBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_party_selection is invalid. Received: " + tag);
                }
                case  8: {
                    if ("layout/activity_powerups_0".equals(tag)) {
                        return new BottomSheetBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_powerups is invalid. Received: " + tag);
                }
                case  9: {
                    if ("layout/activity_qrcode_scanner_0".equals(tag)) {
                        return new ActivityBarBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_qrcode_scanner is invalid. Received: " + tag);
                }
                case  10: {
                    if ("layout/fragment_leader_background_0".equals(tag)) {
                        return new HeraldBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_leader_background is invalid. Received: " + tag);
                }
                case  11: {
                    if ("layout/fragment_leader_bottomsheet_0".equals(tag)) {
                        // From case 11 through case 16, the classes built carry no Impl suffix;
                        // they take the same (component, view) pair as every other case.
                        return new LeaderManageBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_leader_bottomsheet is invalid. Received: " + tag);
                }
                case  12: {
                    if ("layout/fragment_leader_party_0".equals(tag)) {
                        return new PartyLeaderFollowersBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_leader_party is invalid. Received: " + tag);
                }
                case  13: {
                    if ("layout/fragment_power_details_0".equals(tag)) {
                        return new PowerDetailBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_power_details is invalid. Received: " + tag);
                }
                case  14: {
                    if ("layout/fragment_powerups_0".equals(tag)) {
                        return new PowersListBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_powerups is invalid. Received: " + tag);
                }
                case  15: {
                    if ("layout/fragment_registerstep1_0".equals(tag)) {
                        return new SubscribeEmailBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_registerstep1 is invalid. Received: " + tag);
                }
                case  16: {
                    if ("layout/fragment_registerstep2_0".equals(tag)) {
                        return new SubscribeProfileBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_registerstep2 is invalid. Received: " + tag);
                }
                case  17: {
                    if ("layout/list_party_followers_0".equals(tag)) {
                        return new PartyFollowerBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for list_party_followers is invalid. Received: " + tag);
                }
                case  18: {
                    if ("layout/party_list_group_0".equals(tag)) {
                        return new PartyGroupBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for party_list_group is invalid. Received: " + tag);
                }
                case  19: {
                    if ("layout/party_list_item_0".equals(tag)) {
                        return new PartyItemBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for party_list_item is invalid. Received: " + tag);
                }
                case  20: {
                    if ("layout/power_list_item_0".equals(tag)) {
                        return new PowerListBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for power_list_item is invalid. Received: " + tag);
                }
                case  21: {
                    if ("layout/slot_list_item_0".equals(tag)) {
                        return new SlotListBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for slot_list_item is invalid. Received: " + tag);
                }
            }
        }
        // Reached only for layouts absent from LAYOUT_IDS, since every index from 1 to 21 either
        // returns a binding or throws.
        return null;
    }

    /**
     * Variant for a layout whose root is several views; a null or empty array returns null before
     * any lookup. For a known layout, views[0] must carry a tag or RuntimeException is thrown.
     * After that check the method returns null for every layout, so no binding is built from a
     * view array here.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        if(views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = LAYOUT_IDS.get(layoutId);
        if(localizedLayoutId > 0) {
            // Only the first view's tag is read; views[1] onward are not looked at.
            Object tag = views[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    /**
     * The reverse of the tags checked in getDataBinder: "layout/<layout name>_0" to the layout id,
     * 0 for any other tag.
     */
    @Override
    public int getLayoutId(String tag) {
        // A null tag is handled before the switch, because a switch on a null String throws
        // NullPointerException.
        if(tag == null) {
            return 0;
        }
        // For example, "layout/slot_list_item_0" returns R.layout.slot_list_item, the key that
        // LAYOUT_IDS maps to 21. Each of the 21 tags accepted by getDataBinder has a case here.
        switch(tag) {
            case "layout/activity_create_char_0": return R.layout.activity_create_char;
            case "layout/activity_create_party_background_0": return R.layout.activity_create_party_background;
            case "layout/activity_create_party_description_0": return R.layout.activity_create_party_description;
            case "layout/activity_leader_bottomsheet_0": return R.layout.activity_leader_bottomsheet;
            case "layout/activity_party_follower_0": return R.layout.activity_party_follower;
            case "layout/activity_party_leader_0": return R.layout.activity_party_leader;
            case "layout/activity_party_selection_0": return R.layout.activity_party_selection;
            case "layout/activity_powerups_0": return R.layout.activity_powerups;
            case "layout/activity_qrcode_scanner_0": return R.layout.activity_qrcode_scanner;
            case "layout/fragment_leader_background_0": return R.layout.fragment_leader_background;
            case "layout/fragment_leader_bottomsheet_0": return R.layout.fragment_leader_bottomsheet;
            case "layout/fragment_leader_party_0": return R.layout.fragment_leader_party;
            case "layout/fragment_power_details_0": return R.layout.fragment_power_details;
            case "layout/fragment_powerups_0": return R.layout.fragment_powerups;
            case "layout/fragment_registerstep1_0": return R.layout.fragment_registerstep1;
            case "layout/fragment_registerstep2_0": return R.layout.fragment_registerstep2;
            case "layout/list_party_followers_0": return R.layout.list_party_followers;
            case "layout/party_list_group_0": return R.layout.party_list_group;
            case "layout/party_list_item_0": return R.layout.party_list_item;
            case "layout/power_list_item_0": return R.layout.power_list_item;
            case "layout/slot_list_item_0": return R.layout.slot_list_item;
        }
        return 0;
    }

    /**
     * Names of the property ids the bindings notify (BottomSheetBindingImpl, SlotListBindingImpl,
     * HeraldBindingImpl and ActivityPartyFollowerBindingImpl).
     */
    @Override
    public String convertBrIdToString(int id) {
        // Id 2, and any id outside 0 to 4, falls through to null.
        switch(id) {
            case 0: return "_all";
            case 1: return "power";
            case 3: return "slotItem";
            case 4: return "party";
        }
        return null;
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        // A new list is built on each call. It holds one new instance of the data binding
        // library's base-adapters mapper, matching the initial capacity of 1.
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }
}
