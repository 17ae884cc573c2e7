/*
 * Shows a list of AlarmModel entries as RecyclerView rows. Each row has an on/off clock icon, the
 * alarm time in the device's time format, a switch and seven weekday labels. onBindViewHolder
 * paints a row from its model: it dims all seven days first, then colors the alarm's own weekdays.
 * A switch change is passed up through AlarmToggleListener and is not written to the model here.
 * The adapter-wide enabled flag, set through setEnabled, decides whether the switches can be
 * touched.
 */
package com.synerio.android.gbg.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synerio.android.gbg.Models.AlarmModel;
import com.synerio.android.gbg.PaxisApplication;
import com.synerio.gbg.teachers.R;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class AlarmAdapter extends RecyclerView.Adapter<AlarmAdapter.AlarmViewHolder> {
    private List<AlarmModel> alarms;
    private View.OnClickListener itemClickListener;
    private Context context;
    /**
     * Receives the row position, read from the holder when the switch changes, and the new checked
     * state; updating the AlarmModel is left to the implementer.
     */
    public interface AlarmToggleListener {
        void onAlarmToggled(int position, boolean isEnabled);
    }
    /**
     * Starts false, so every row's switch is disabled until setEnabled(true) is called; it is one
     * value for the whole list, separate from each alarm's own state.
     */
    private boolean enabled = false;
    private AlarmToggleListener toggleListener;
    public static class AlarmViewHolder extends RecyclerView.ViewHolder {
        private ImageButton clockButton;
        private TextView timeText;
        private Switch enabledSwitch;
        private TextView mondayText;
        private TextView tuesdayText;
        private TextView wednesdayText;
        private TextView thursdayText;
        private TextView fridayText;
        private TextView saturdayText;
        private TextView sundayText;
        public AlarmViewHolder(View itemView) {
            super(itemView);
            clockButton = itemView.findViewById(R.id.ibClock);
            timeText = itemView.findViewById(R.id.tvTime);
            enabledSwitch = itemView.findViewById(R.id.swEnabled);
            mondayText = itemView.findViewById(R.id.tvMonday);
            tuesdayText = itemView.findViewById(R.id.tvTuesday);
            wednesdayText = itemView.findViewById(R.id.tvWednesday);
            thursdayText = itemView.findViewById(R.id.tvThursday);
            fridayText = itemView.findViewById(R.id.tvFriday);
            saturdayText = itemView.findViewById(R.id.tvSaturday);
            sundayText = itemView.findViewById(R.id.tvSunday);
        }


    }
    public AlarmAdapter(List<AlarmModel> alarms, Context context, View.OnClickListener itemClickListener, AlarmToggleListener toggleListener) {
        this.alarms = alarms;
        this.itemClickListener = itemClickListener;
        this.toggleListener = toggleListener;
        this.context = context;
    }
    @Override
    public void onBindViewHolder(AlarmViewHolder alarmViewHolder, int i) {
        AlarmModel alarm = alarms.get(i);
        alarmViewHolder.clockButton.setBackgroundResource(alarm.getEnabled() ? R.drawable.alarm_on : R.drawable.alarm_off);
        alarmViewHolder.enabledSwitch.setChecked(alarm.getEnabled());
        // getTimeFormat follows the device's 12- or 24-hour setting.
        java.text.DateFormat dateFormat= android.text.format.DateFormat.getTimeFormat(context);
        // The value formatted below is a bare offset from the epoch rather than a real moment, so
        // formatting in GMT keeps the local zone offset from shifting it.
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        // Minutes past midnight times 60,000: hour 7, minutes 30 gives (7*60+30)*60*1000 =
        // 27,000,000 ms, shown as 7:30 AM or 07:30.
        String timeString = dateFormat.format((alarm.getHour() * 60 + alarm.getMinutes()) * 60L * 1000L);
        alarmViewHolder.timeText.setText(timeString);
        // Recycled rows keep the colors of the alarm they showed before, so all seven labels are
        // reset to the disabled color before this alarm's days are painted.
        dimAllDays(alarmViewHolder);
        // Days take the enabled color only when the alarm itself is on; a disabled alarm leaves
        // every label dimmed.
        setDayColors(alarmViewHolder, alarm.getWeekdays(), alarm.getEnabled());
        // The position is read from the holder when the switch flips, not captured here, so it
        // follows the row after moves or removals.
        alarmViewHolder.enabledSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            onSwitchChanged(alarmViewHolder, buttonView, isChecked);
        });
        alarmViewHolder.enabledSwitch.setEnabled(enabled);
    }
    private void dimAllDays(AlarmViewHolder viewHolder){
        int[] days = {Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY};
        setDayColors(viewHolder, days, false);

    }
    /**
     * Here enabled is the parameter, which hides the adapter's field of the same name; it picks
     * one color for every day passed in.
     */
    private void setDayColors(AlarmViewHolder viewHolder, int[] days, boolean enabled) {
        for (int i : days) {
            TextView textView = null;
            switch (i) {
                case Calendar.SUNDAY:
                    textView = viewHolder.sundayText;
                    break;
                case Calendar.MONDAY:
                    textView = viewHolder.mondayText;
                    break;
                case Calendar.TUESDAY:
                    textView = viewHolder.tuesdayText;
                    break;
                case Calendar.WEDNESDAY:
                    textView = viewHolder.wednesdayText;
                    break;
                case Calendar.THURSDAY:
                    textView = viewHolder.thursdayText;
                    break;
                case Calendar.FRIDAY:
                    textView = viewHolder.fridayText;
                    break;
                case Calendar.SATURDAY:
                    textView = viewHolder.saturdayText;
                    break;

            }
            // Values outside the seven Calendar day constants match no case and are skipped.
            if (textView!=null)
                textView.setTextColor(androidx.core.content.ContextCompat.getColor(context, enabled ? R.color.dayEnabled : R.color.dayDisabled));
        }
    }

    @Override
    public AlarmViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_alarm, viewGroup, false);
        // One shared listener is attached to every row view; it is given the clicked View, not a
        // position.
        itemView.setOnClickListener(itemClickListener);
        return new AlarmViewHolder(itemView);
    }
    /**
     * The notify call comes before the list removal. dataModelChanged is raised after the alarm is
     * removed.
     */
    public void removeAlarm(int position){
        notifyItemRemoved(position);
        alarms.remove(position);
        PaxisApplication.dataModelChanged=true;
    }
    public void setEnabled(boolean enabled){
        this.enabled =enabled;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return alarms.size();
    }
    private void onSwitchChanged(AlarmViewHolder holder, CompoundButton buttonView, boolean isChecked){
        toggleListener.onAlarmToggled(holder.getAdapterPosition(), isChecked);
    }
}
