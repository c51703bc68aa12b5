/*
 * Shows a list of weather forecasts as rows with the weekday and day of month, a weather icon and
 * description, and the minimum and maximum temperatures. Each forecast's icon code is mapped
 * through WeatherIcon to a symbol and a description. Its date text is parsed to build the day
 * label, and a parse failure is reported through ErrorReporter while the row is still filled. Row
 * clicks go to an optional OnItemClickListener with the bound position.
 */
package com.lorvilor.bollaverdeliveapp.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvilor.bollaverdeliveapp.R;
import com.lorvilor.bollaverdeliveapp.firebase.ErrorReporter;
import com.lorvilor.bollaverdeliveapp.utils.WeatherIcon;
import com.lorvilor.bollaverdeliveapp.utils.WeatherTextView;

import weather.api.client.data.forecast.WeatherForecast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class WeatherAdapter extends RecyclerView.Adapter<WeatherAdapter.WeatherViewHolder> {

    private int lastPosition = -1;
    private OnItemClickListener listener;
    private List<WeatherForecast> forecasts;
    private Context context;
    private ErrorReporter logger;
    /**
     * Ordered Sunday first, to match Calendar.DAY_OF_WEEK values 1 to 7 after subtracting one.
     */
    String[] dayNames = {"Dom", "Lun", "Mar", "Mer", "Gio", "Ven", "Sab"};
    /**
     * Only position 0 gets viewTypeFirst, but every type inflates the same layout, so the type
     * only separates recycling pools.
     */
    private int viewTypeFirst = 0;
    private int viewTypeOther = 1;

    @Override
    public void onViewDetachedFromWindow(WeatherViewHolder holder) {
        releaseHolder(holder);
    }



    @Override
    public int getItemViewType(int position) {
        if(position ==0) {
            return viewTypeFirst;
        }
        return viewTypeOther;
    }



    public WeatherAdapter(List<WeatherForecast> forecasts, Context context) {
        this.forecasts = forecasts;
        this.context = context;
        // Used only to report dates that cannot be parsed in populateHolder.
        logger = new ErrorReporter(context);
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    @Override
    public WeatherViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return inflateViewHolder(parent,viewType);

    }

    public WeatherViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.weather_list_item, parent, false);
        WeatherViewHolder holder = new WeatherViewHolder(v);
        return holder;
    }

    // Inner class to hold a reference to each item of RecyclerView
    public static class WeatherViewHolder extends RecyclerView.ViewHolder {

        TextView text;
        TextView day;
        WeatherTextView icon;
        public LinearLayout container;
        TextView minTemp;
        TextView maxTemp;

        public WeatherViewHolder(View itemView) {
            super(itemView);

            day = (TextView) itemView.findViewById(R.id.weather_item_day);
            text = (TextView) itemView.findViewById(R.id.weather_item_text);
            minTemp = (TextView) itemView.findViewById(R.id.weather_item_mintemp);
            maxTemp = (TextView) itemView.findViewById(R.id.weather_item_maxtemp);
            icon = (WeatherTextView) itemView.findViewById(R.id.weather_item_image);
            container = (LinearLayout) itemView.findViewById(R.id.list_container);
        }

        /**
         * Empty, so detaching a weather row runs only the base handling.
         */
        void clearAnimation()
        {

        }
    }

    public void populateHolder(WeatherViewHolder holder, final int position) {


        // The same icon code is looked up twice, once for the symbol text and once for its
        // description.
        String iconSymbol = WeatherIcon.fromCode(forecasts.get(position).getIcon()).toString();
        String description =  WeatherIcon.fromCode(forecasts.get(position).getIcon()).getDescription();

        Calendar cal = Calendar.getInstance();
        // The date text must match a two-digit day, an English month abbreviation and a four-digit
        // year. Locale.US is what makes the month names English.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", Locale.US);

        // Stays empty when parsing fails, so the day view then shows no text.
        String dayString = "";
        try {
            cal.setTime(sdf.parse(forecasts.get(position).getDate()));
            // For example, a Wednesday gives DAY_OF_WEEK 4, which becomes index 3, "Mer".
            dayString = dayNames[cal.get(Calendar.DAY_OF_WEEK)-1];

            // Appends the unpadded day of month, so the seventh of a month on a Wednesday gives
            // "Mer 7".
            dayString = dayString + " " + String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
        } catch (ParseException e) {
            // The anonymous class's enclosing method yields the name "populateHolder" for the
            // report, without hard-coding it.
            String methodName = new Object(){}.getClass().getEnclosingMethod().getName();
            logger.reportError("Eccezione gestita: errore disegno elementi WeatherAdapter ",getClass().getName(),methodName,e);
        }

        // The values are shown as they come, followed by a degree sign, with no rounding or unit
        // conversion.
        String min = String.valueOf(forecasts.get(position).getMinTemp()) + "\u00B0";
        String max = String.valueOf(forecasts.get(position).getMaxTemp()) + "\u00B0";


        holder.day.setText(dayString);
        holder.text.setText(description);
        holder.icon.setText(iconSymbol);
        holder.minTemp.setText(min);
        holder.maxTemp.setText(max);



        // Inserisco il codice da eseguire quando un utente clicca sui dettagli
        holder.container.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clicks before a listener is set are ignored. The position reported is the one
                // captured at bind time.
                if (listener != null) {
                    listener.onItemClick(v, position);
                }
            }
        });

    }

    @Override
    public void onBindViewHolder(WeatherViewHolder holder, int position) {
        populateHolder(holder,position);
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return forecasts.size();
    }



    public void releaseHolder(WeatherViewHolder holder)
    {
        super.onViewDetachedFromWindow(holder);
        // Calls the empty clearAnimation, so only the base detach handling has any effect here.
        holder.clearAnimation();
    }



}
