/*
 * Schedules and cancels local alarm broadcasts for one medication-reminder record across its date
 * range. The constructor turns the record's create and end dates (yyyy-MM-dd) into yyyyMMdd
 * strings, keeps the drug name, uses the numeric id as flag, and splits the slot string on "-"
 * into HH:mm times. startAlarm registers one alarm per day per time, each with request code
 * flag*10000 plus a running counter. canle walks the same days and times and cancels the same
 * codes in the same order. The codes line up only if beginTime, endTime and times are unchanged
 * between the two calls.
 */
package com.cn.cymetra.nursdapp.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.cn.cymetra.nursdapp.bean.Reminding;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class AalarmManager {

    private Context context;
    private String beginTime;
    private String endTime ;
    private String durgName;
    private  int flag;
    private String times[];


    /**
     * Running offsets into the record's request-code range, reset to 0 after each batch so every
     * call starts from code flag*10000.
     */
    private int addid;
    private int delId;

    private  Reminding.DataEntity.Data reminding;

    public AalarmManager(Context context,Reminding.DataEntity.Data reminding) {
        this.context = context;
        this.reminding = reminding;
        // dataOne yields seconds since the epoch as text, and getDateToString multiplies by 1000
        // again and formats yyyyMMdd. An unparseable date gives null, and Long.parseLong(null)
        // throws NumberFormatException here.
        String startime = dataOne(reminding.getCreate_time());
        this.beginTime = getDateToString(Long.parseLong(startime));//读取开始日期
        String endtime = dataOne(reminding.getEnd_time());
        this.endTime = getDateToString(Long.parseLong(endtime));//读取结束日期
        this.durgName = reminding.getDrugs();
        // The id must parse as an int; flag*10000 gives each record a block of 10000 codes, so id
        // 12 uses 120000, 120001 and so on.
        this.flag = Integer.parseInt(reminding.getId());
        // An empty slot gives no times, so neither startAlarm nor canle does anything;
        // "08:00-12:30" gives ["08:00","12:30"].
        this.times = reminding.getSlot().isEmpty() ? new String[0] : reminding.getSlot().split("-");
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String[] getTimes() {
        return times;
    }

    public void setTimes(String[] times) {
        this.times = times;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getDurgName() {
        return durgName;
    }

    public void setDurgName(String durgName) {
        this.durgName = durgName;
    }

    /**
     * 批量启动闹钟
     */
    public void startAlarm() {
        // day is the whole days from begin to end; toDay is the days from begin to today.
        int day = getDay(beginTime, endTime);//一共多少天
        int toDay = getDay(beginTime, getCurrent());

        // day+1 makes the end date inclusive; begin and end two days apart with two times give 6
        // alarms, codes flag*10000+0 through +5.
        for (int i = 0; i < day + 1; i++) {
            for (int j = 0; j < times.length; j++) {
                String timess[] = times[j].split(":");
                // The calendar starts at the current instant, so only hour and minute are replaced
                // and the current seconds carry over.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timess[0]));
                calendar.set(Calendar.MINUTE, Integer.parseInt(timess[1]));
                // Shifting by i - toDay moves from today to day i of the range.
                calendar.add(Calendar.DAY_OF_MONTH, i - toDay);
                System.out.println(i - toDay);
                setAlrm(calendar, "该吃药了" + durgName, flag * 10000 + addid);
                System.out.println("该吃药了" + durgName);

                addid++;
            }
        }
        addid = 0;
    }

    /**
     * 批量取消闹钟
     */
    public void canle() {
        int day = getDay(beginTime, endTime);//一共多少天
        int toDay = getDay(beginTime, getCurrent());
        for (int i = 0; i < day + 1; i++) {
            for (int j = 0; j < times.length; j++) {
                String timess[] = times[j].split(":");
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timess[0]));
                calendar.set(Calendar.MINUTE, Integer.parseInt(timess[1]));
                calendar.add(Calendar.DAY_OF_MONTH, i + toDay);
                // Cancellation matches by action and request code only, so no calendar is needed
                // to find the alarm.
                cancleAlarm(flag * 10000 + delId);
                delId++;
            }
        }
        delId = 0;
    }

    private String getCurrent() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        Date curDate = new Date(System.currentTimeMillis());
        String currentTimes = formatter.format(curDate);
        return currentTimes;
    }

    /**
     * Parses both yyyyMMdd strings and divides the millisecond gap by 86,400,000 with integer
     * division, so dates three days apart give 3.
     */
    private int getDay(String beginTime, String endTime) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

        Date date1 = null;
        try {
            date1 = sdf.parse(beginTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Date date2 = null;
        try {
            date2 = sdf.parse(endTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        GregorianCalendar cal1 = new GregorianCalendar();

        GregorianCalendar cal2 = new GregorianCalendar();

        cal1.setTime(date1);
        cal2.setTime(date2);
        double dayCount = (cal2.getTimeInMillis() - cal1.getTimeInMillis()) / (1000 * 3600 * 24);//从间隔毫秒变成间隔天数

        return (int) dayCount;
    }

    /**
     * Broadcasts action "ELITOR_CLOCK" with the text in the "msg" extra; FLAG_UPDATE_CURRENT
     * replaces the extras of an existing PendingIntent with the same request code, and RTC_WAKEUP
     * wakes the device at that wall-clock time.
     */
    private void setAlrm(Calendar calendar, String msg, int id) {
        Intent intent = new Intent("ELITOR_CLOCK");//"ELITOR_CLOCK"为Intent的名字
        intent.putExtra("msg", msg);//Intent的附加值
        PendingIntent pi = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);//要启用的组件，这里是要启动这个Receiver，需要PendingIntent
        AlarmManager am = (AlarmManager) UIUtils.getContext().getSystemService(Context.ALARM_SERVICE);//获取AlarmManager
        System.out.println(calendar.getTimeInMillis() + "+++ calendar.getTimeInMillis()");
        am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);//设置定时操作
    }

    public void cancleAlarm(int id) {
        Intent intent = new Intent("ELITOR_CLOCK");//"ELITOR_CLOCK"为Intent的名字
        // Flags 0 returns or creates a PendingIntent equal to the scheduled one (same action and
        // code; extras are not compared), which is what cancel needs.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, 0);
        AlarmManager am = (AlarmManager) UIUtils.getContext().getSystemService(Context.ALARM_SERVICE);
        am.cancel(pendingIntent);
    }

    /**
     * time is in seconds, hence the ×1000; the result uses the default time zone.
     */
    public static String getDateToString(long time) {

        Date d = new Date(time * 1000);
        SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");
        return sf.format(d);

    }

    /**
     * Parses yyyy-MM-dd as local midnight and keeps the first 10 digits of the 13-digit
     * millisecond value, which is the same instant in seconds; it returns null on a parse failure.
     */
    public String dataOne(String time) {
        System.out.println(time);
        SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        Date date = null;
        long millis = 0;
        String times = null;
        try {
            date = sdr.parse(time);
            millis = date.getTime();
            times = String.valueOf(millis);
            times = times.substring(0, 10);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return times;
    }

}
