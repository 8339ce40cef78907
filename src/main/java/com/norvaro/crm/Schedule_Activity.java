/*
 * Shows a month calendar of the user's scheduled activities and opens a detail screen for a tapped
 * day. Opening the screen or pressing a month arrow goes through setDate, which stores the month
 * in mm and yy and starts DataAsync. That task posts the month's date range with the session's UID
 * and BID, folds the returned rows into the static eventMap keyed by date, and on finishing starts
 * CalendarAsync. CalendarAsync reads mm, yy and eventMap to build CalendarArray, one map per grid
 * cell, and hands it to Schedule_Calendar_Adapter. The static fields hold the tapped date and the
 * fetched range where any class can read them.
 */
package com.norvaro.crm;

import android.app.ProgressDialog;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.norvaro.utils.ConnectionDetector;
import com.norvaro.utils.ConvertDate;
import com.norvaro.utils.GetDataFromUrl;
import com.norvaro.utils.GetJsonData;
import com.norvaro.utils.MyAsync;
import com.norvaro.utils.MyGridview;
import com.norvaro.utils.MyIntent;
import com.norvaro.utils.MySession;
import com.norvaro.utils.OB;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class Schedule_Activity extends AppCompatActivity {

    ImageView imgPrevMonth, imgNextMonth;
    TextView txtCalanderMonth, txtCalanderYear;
    TextView txtCurrentDay, txtCurrentMonthYear;

    /**
     * _calendar only drives the month and year header text; the grid itself is built from mm and
     * yy.
     */
    Calendar _calendar;
    private final DateFormat mdateFormatter = new DateFormat();
    private static final int DAY_OFFSET = 1;
    String[] weekdays = new String[]{"Sun", "Mon", "Tue", "Wed", "Thu",
            "Fri", "Sat"};
    String[] months = {"January", "February", "March", "April", "May",
            "June", "July", "August", "September", "October", "November",
            "December"};
    /**
     * Days per month, indexed 0 to 11. February is 28 here and gets its leap day inside
     * CalendarAsync. DataAsync takes each month's real length from the calendar.
     */
    int[] daysOfMonth = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

    String monthTemplate = "MMMM";
    String yearTemplate = "yyyy";

    MyGridview calendarView;

    int daysInMonth, currentDayOfMonth,
            currentWeekDay;
    /**
     * day, month and year are the month being browsed, with month 1 to 12; the Temp copies keep
     * today's date from onCreate and are used to mark the current day in the grid.
     */
    int currentDayTemp, currentMonthTemp, currentYearTemp, day, month, year;
    Schedule_Calendar_Adapter schedule_calendar_adapter;
    /**
     * One map per grid cell, in display order: leading days of the previous month, the days of the
     * shown month, then trailing next-month days. CalendarAsync rebuilds it, and the item click
     * listener reads it by position.
     */
    ArrayList<HashMap<String, String>> CalendarArray = new ArrayList<HashMap<String, String>>();
    ConnectionDetector cn;

    /**
     * Static, so they stay readable from any class: sSelectedDate is the tapped cell's date, and
     * the two range strings are the last range DataAsync posted.
     */
    public static String sSelectedDate = "";
    public static String sStartDateYMD = "";
    public static String sEndDateYMD = "";
    public static final String Key_ActivityId = "ActivityId";
    public static final String Key_FullName = "FullName";
    public static final String Key_Title = "Title";
    public static final String Key_Date = "Date";
    public static final String Key_Purpose = "Purpose";
    public static final String Key_AreaName = "AreaName";
    public static final String Key_Type = "Type";
    public static final String Key_StatusName = "StatusName";
    public static final String Key_IsHoliday = "IsHoliday";


    /**
     * Compared against the space-stripped event types in CalendarAsync; OfficeWork is matched
     * ignoring case, the others exactly.
     */
    public static String type_Holiday = "Holiday";
    public static String type_Leave = "Leave";
    public static String type_Tour = "Tour";
    public static String type_OfficeWork = "OfficeWork";
    public static String type_Task = "Task";

    /**
     * Keys of each CalendarArray cell. Key_DayType is 0 for previous-month cells, -1 for Sundays,
     * 1 for today, 2 for other days of the month and 3 for next-month cells; Key_EventType is
     * empty or a code 0 to 3 chosen from eventMap.
     */
    public static final String Key_Day = "Day";
    public static final String Key_EventType = "EventType";
    public static final String Key_Month = "Month";
    public static final String Key_MonthString = "MonthString";
    public static final String Key_Year = "Year";
    public static final String Key_DayType = "DayType";

    /**
     * eventMap maps a date string to the space-joined event types on that date; DataAsync replaces
     * both collections before each fetch.
     */
    public static ArrayList<HashMap<String, String>> eventArray = new ArrayList<HashMap<String, String>>();
    public static HashMap<String, String> eventMap = new HashMap<>();


    CalendarAsync calendarAsync;
    DataAsync dataAsync;


    /**
     * Month (1 to 12) and year that both background tasks read; setDate sets them before the fetch
     * starts.
     */
    int yy, mm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedule_activity);

        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        ImageView imgLeft = (ImageView) findViewById(R.id.imgLeft);
        ImageView imgRight = (ImageView) findViewById(R.id.imgRight);
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Schedule_Activity.this.finish();
            }
        });

        txtTitle.setText("Schedule");

        imgPrevMonth = (ImageView) findViewById(R.id.imgPrevMonth);
        imgNextMonth = (ImageView) findViewById(R.id.imgNextMonth);

        txtCalanderMonth = (TextView) findViewById(R.id.txtCalanderMonth);
        txtCalanderYear = (TextView) findViewById(R.id.txtCalanderYear);
        txtCurrentDay = (TextView) findViewById(R.id.txtCurrentDay);
        txtCurrentMonthYear = (TextView) findViewById(R.id.txtCurrentMonthYear);

        // Created here so onDestroy and callData can call isCancelled on them even before any
        // fetch has run.
        calendarAsync = new CalendarAsync();
        dataAsync = new DataAsync();
        cn = new ConnectionDetector(getApplicationContext());

        calendarView = (MyGridview) findViewById(R.id.calendarView);
        calendarView.setExpanded(true);

        // month is stored 1-based while Calendar.MONTH is 0-based, which is why getMonthAsString
        // is passed currentMonthTemp - 1.
        _calendar = Calendar.getInstance(Locale.getDefault());
        day = _calendar.get(Calendar.DAY_OF_MONTH);
        month = _calendar.get(Calendar.MONTH) + 1;
        year = _calendar.get(Calendar.YEAR);

        currentDayTemp = day;
        currentMonthTemp = month;
        currentYearTemp = year;

        txtCurrentDay.setText(day + "");
        txtCurrentMonthYear.setText(getMonthAsString(currentMonthTemp - 1) + "-" + currentYearTemp);

        // Today is preselected so sSelectedDate holds a date before any cell is tapped.
        sSelectedDate = ConvertDate.sameYMD(year + "-" + month + "-" + day);

        imgPrevMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goPrevMonth();
            }
        });

        imgNextMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goNextMonth();
            }
        });

        calendarView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only cells of the shown month carry Key_Date, so tapping a leading or trailing
                // cell stores null here.
                sSelectedDate = CalendarArray.get(position).get(Key_Date);
                MyIntent.Goto(Schedule_Activity.this, Schedule_Details.class);
            }
        });

        // false leaves _calendar at the current instant, which already lies in this month.
        setDate(month, year, false);
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    public void setSelectedMonthYear() {
        txtCalanderMonth.setText(DateFormat.format(monthTemplate, _calendar.getTime()));
        txtCalanderYear.setText(DateFormat.format(yearTemplate, _calendar.getTime()));

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel(true) keeps a task still in flight from reaching onPostExecute, so neither task
        // updates this destroyed activity.
        if (!calendarAsync.isCancelled()) {
            calendarAsync.cancel(true);
        }

        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
        }

        // locationGPS is created with the activity, so it is stopped and its listener cleared
        // here; any failure is only printed.
        try {
            locationGPS.stopLocation();
            locationGPS.onLocationListener = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The previous fetch is cancelled before a new one starts, so after quick month changes only
     * the latest fetch reaches onPostExecute and starts the grid build.
     */
    public void callData() {
        if (!dataAsync.isCancelled())
            dataAsync.cancel(true);

        dataAsync = new DataAsync();
        dataAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Runs after each fetch; the same cancel-then-replace step keeps a single grid build active.
     */
    public void callCalendar() {
        if (!calendarAsync.isCancelled())
            calendarAsync.cancel(true);
        calendarAsync = new CalendarAsync();
        MyAsync.callAsync(calendarAsync);
    }

    /**
     * Builds CalendarArray in the background from mm, yy and eventMap. onPreExecute assigns a new
     * list, so the list held by the current adapter is not changed while cells are being added.
     */
    private class CalendarAsync extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

            CalendarArray = new ArrayList<>();
        }


        @Override
        protected Void doInBackground(Void... params) {

            // monthIndex is the 0-based month. Its neighbours wrap across the year, e.g.
            // monthIndex 0 gives prevMonth 11 of yy - 1, and monthIndex 11 gives nextMonth 0 of
            // yy + 1.
            int monthIndex = mm - 1, nextMonth, prevMonth;
            int prevYear = 0, nextYear = 0;
            // number of days of the month before the shown one, used for the leading cells
            int prevMonthDays;
            // daysOfMonth gives 28 for February; the leap-year step below corrects it.
            daysInMonth = getNumberOfDaysOfMonth(monthIndex);
            GregorianCalendar gregorianCalendar = new GregorianCalendar(yy, monthIndex, 1);
            if (monthIndex == 11) {
                prevMonth = monthIndex - 1;
                prevMonthDays = getNumberOfDaysOfMonth(prevMonth);
                nextMonth = 0;
                prevYear = yy;
                nextYear = yy + 1;
            } else if (monthIndex == 0) {
                prevMonth = 11;
                prevYear = yy - 1;
                nextYear = yy;
                prevMonthDays = getNumberOfDaysOfMonth(prevMonth);
                nextMonth = 1;
            } else {
                prevMonth = monthIndex - 1;
                nextMonth = monthIndex + 1;
                nextYear = yy;
                prevYear = yy;
                prevMonthDays = getNumberOfDaysOfMonth(prevMonth);
            }
            // 0 for Sunday through 6 for Saturday, which is also the number of leading cells
            // before the 1st.
            int currentWeekDay = gregorianCalendar.get(Calendar.DAY_OF_WEEK) - 1;
            boolean isLeapYear = gregorianCalendar.isLeapYear(gregorianCalendar.get(Calendar.YEAR));
            String sEventKey, Day_Type;
            // In a leap year February gets its 29th day, and when March is shown the February
            // count used for the leading cells becomes 29.
            if (isLeapYear) {
                if (mm == 2)
                    ++daysInMonth;

                else if (mm == 3)
                    ++prevMonthDays;


            }

            // Leading cells hold the last days of the previous month. For example, a month
            // starting on a Wednesday gives currentWeekDay 3, and after a 30-day month the cells
            // are 28, 29 and 30.
            for (int i = 0; i < currentWeekDay; i++) {
                HashMap<String, String> hash = new HashMap<>();
                hash.put(Key_Day, (prevMonthDays - currentWeekDay + 1 + i) + "");
                hash.put(Key_MonthString, getMonthAsString(prevMonth) + "");
                hash.put(Key_Month, (prevMonth + 1) + "");
                hash.put(Key_Year, prevYear + "");
                hash.put(Key_EventType, "");
                hash.put(Key_DayType, "0");

                CalendarArray.add(hash);
            }

            for (int i = 1; i <= daysInMonth; i++) {
                HashMap<String, String> hash = new HashMap<>();
                hash.put(Key_Day, i + "");
                hash.put(Key_MonthString, getMonthAsString(monthIndex) + "");
                hash.put(Key_Month, (monthIndex + 1) + "");
                hash.put(Key_Year, yy + "");
                // sEventKey is the form matched against eventMap keys below. Current_Date uses
                // ConvertDate.sameYMD and is stored as Key_Date.
                sEventKey = ConvertDate.ddTOyy2(i + "-" + (monthIndex + 1) + "-" + yy) + "";

                GregorianCalendar gregorianCalendar1 = new GregorianCalendar(yy, monthIndex, i);

                String weekDay = weekdays[gregorianCalendar1.get(Calendar.DAY_OF_WEEK) - 1] + "";
                Day_Type = "1";
                hash.put(Key_DayType, "1");
                String Current_Date = ConvertDate.sameYMD(yy + "-" + (monthIndex + 1) + "-" + i);
                hash.put(Key_Date, Current_Date + "");

                // The Sunday test comes first, so a Sunday that is also today gets -1. A day
                // counts as today only when day, month and year all match the date saved in
                // onCreate.
                if (weekDay.equals("Sun")) {
                    Day_Type = "-1";
                    hash.put(Key_DayType, Day_Type + "");

                } else if (i == getCurrentDayOfMonth() && monthIndex == (currentMonthTemp - 1) && currentYearTemp == yy) {
                    Day_Type = "1";
                    hash.put(Key_DayType, Day_Type + "");
                } else {
                    Day_Type = "2";
                    hash.put(Key_DayType, Day_Type + "");
                }

                Date presentDate = new Date();

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                // Today and Current_Date are parsed as yyyy-MM-dd; a parse failure is printed and
                // leaves that Date null.
                String Today = ConvertDate.sameYMD(currentYearTemp + "-" + (currentMonthTemp) + "-" + getCurrentDayOfMonth());


                presentDate = null;
                try {
                    presentDate = sdf.parse(Today);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                Date EventDate = null;
                try {
                    EventDate = sdf.parse(Current_Date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // An empty code means no event background for this day.
                hash.put(Key_EventType, "");


                // A day gets a code only when sEventKey equals a key DataAsync built with
                // ConvertDate.sameYMDT. Spaces are removed from the joined types, so a single type
                // maps to its own code, while "Tour Leave" becomes "TourLeave", matches no single
                // type and gets 3.
                for (String key_value : eventMap.keySet()) {
                    Log.e("key", "-" + key_value);
                    Log.e("Value", "-" + eventMap.get(key_value));

                    if (key_value.equals(sEventKey)) {
                        String Type = eventMap.get(key_value).replaceAll(" ", "");
                        if (Type.equals(type_Holiday) || Type.equals(type_Leave)) {
                            hash.put(Key_EventType, "0");
                        } else if (Type.equals(type_Tour)) {
                            hash.put(Key_EventType, "1");
                        } else if (Type.toLowerCase().equals(type_OfficeWork.toLowerCase())) {
                            hash.put(Key_EventType, "2");
                        } else
                            hash.put(Key_EventType, "3");
                    }
                }
                CalendarArray.add(hash);
            }

            // Appends next-month cells numbered from 1 with DayType 3; the loop bound is read
            // again on each pass as the list grows.
            for (int i = 0; i < CalendarArray.size() % 7; i++) {
                int temp = i + 1;
                HashMap<String, String> hash = new HashMap<>();
                hash.put(Key_Day, temp + "");
                hash.put(Key_MonthString, getMonthAsString(nextMonth) + "");
                hash.put(Key_Month, (nextMonth + 1) + "");
                hash.put(Key_Year, nextYear + "");
                hash.put(Key_DayType, "3");
                hash.put(Key_EventType, "");
                CalendarArray.add(hash);

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // A new adapter is set after each build, so the grid shows the list this task just
            // filled.
            schedule_calendar_adapter = new Schedule_Calendar_Adapter(Schedule_Activity.this, CalendarArray);
            schedule_calendar_adapter.notifyDataSetChanged();
            calendarView.setAdapter(schedule_calendar_adapter);
        }
    }

    /**
     * month 1 wraps to 12 of the previous year.
     */
    public void goPrevMonth() {
        if (month <= 1) {
            month = 12;
            year--;
        } else {
            month--;
        }

        setDate(month, year, true);
    }

    /**
     * month 12 wraps to 1 of the next year.
     */
    public void goNextMonth() {
        if (month > 11) {
            month = 1;
            year++;
        } else {
            month++;
        }
        setDate(month, year, true);
    }

    /**
     * mm is 1 to 12. When isChangeCalander is true, _calendar moves to the first of the new month,
     * so a day such as the 31st does not roll it on. The header text is read from _calendar.
     */
    public void setDate(int mm, int yy, boolean isChangeCalander) {
        if (isChangeCalander)
            _calendar.set(yy, mm - 1, 1);

        // Today's day and weekday are read again on every month change; CalendarAsync compares
        // getCurrentDayOfMonth with the month and year saved in onCreate.
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        setCurrentDayOfMonth(calendar.get(java.util.Calendar.DAY_OF_MONTH));
        setCurrentWeekDay(calendar.get(java.util.Calendar.DAY_OF_WEEK));

        setSelectedMonthYear();

        // These must be stored before callData, because both tasks read mm and yy on their worker
        // threads.
        this.mm = mm;
        this.yy = yy;

        callData();
    }

    /**
     * i is a 0-based month; a value outside 0 to 11 throws ArrayIndexOutOfBoundsException.
     */
    private String getMonthAsString(int i) {
        return months[i];
    }

    private String getWeekDayAsString(int i) {
        return weekdays[i];
    }

    /**
     * Takes a 0-based month and returns its non-leap length.
     */
    private int getNumberOfDaysOfMonth(int i) {
        return daysOfMonth[i];
    }

    public int getCurrentDayOfMonth() {
        return currentDayOfMonth;
    }

    private void setCurrentDayOfMonth(int currentDayOfMonth) {
        this.currentDayOfMonth = currentDayOfMonth;
    }

    public void setCurrentWeekDay(int currentWeekDay) {
        this.currentWeekDay = currentWeekDay;
    }

    public int getCurrentWeekDay() {
        return currentWeekDay;
    }

    /**
     * Fetches the activities for month mm/yy into a new eventMap. CalendarAsync is
     * started from onPostExecute, so the grid is built only after the data arrives.
     */
    private class DataAsync extends AsyncTask<Void, Void, Void> {
        /**
         * A dialog that cannot be cancelled stays up for the whole fetch and is dismissed in
         * onPostExecute.
         */
        ProgressDialog pd;
        String Result = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd = new ProgressDialog(Schedule_Activity.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();

            // New collections are assigned here, so events of the previous month can never match
            // dates of this one.
            eventArray = new ArrayList<>();
            eventMap = new HashMap<>();

        }

        @Override
        protected Void doInBackground(Void... params) {

            // Month and end day are not zero-padded, e.g. mm 3 and yy 2024 give 2024-3-01 to
            // 2024-3-31, and mm 2 of a leap year ends on the 29th.
            String sStartDate = yy + "-" + mm + "-" + "01";
            String sEndDate = yy + "-" + mm + "-" + new GregorianCalendar(yy, mm - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
            List<Object> list = new ArrayList<Object>();
            list.add(OB.SetData("StartDate", sStartDate));
            list.add(OB.SetData("EndDate", sEndDate));
            // The request body is the toString form of the four OB entries; UID and BID are read
            // from the stored session.
            list.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
            list.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));


            // Publishes the range that this request asked for.
            sStartDateYMD = sStartDate;
            sEndDateYMD = sEndDate;


            Log.e("Event Para", "-" + list.toString());

            Result = GetDataFromUrl.postData(getApplicationContext(), "ED", list.toString(), "storeGetCalenderViewForActivity");

            Log.e("Event Result", "-" + Result);
            eventArray = GetJsonData.getData(Result);

            // Folds the rows into eventMap, one entry per date. Value starts as "" +
            // eventMap.get(Date), which is "null" for a new date. For example, rows Tour, Leave
            // and Tour on one date give "Tour", then "Tour Leave", and the second Tour is skipped
            // because the string already contains it.
            for (int i = 0; i < eventArray.size(); i++) {

                String Date = "", Type = "";
                try {
                    Date = eventArray.get(i).get("Vch_Date");
                } catch (Exception e) {
                }

                Date = ConvertDate.sameYMDT(Date);

                String Value = "";
                try {
                    Value = Value + eventMap.get(Date);
                } catch (Exception e) {
                }

                try {
                    Type = eventArray.get(i).get("Type");
                } catch (Exception e) {
                }

                if (!Value.contains(Type)) {
                    if (Value.equals("null")) {
                        Value = Type;
                    } else {
                        Value = Value + " " + Type;
                    }
                }

                eventMap.put(Date, Value + "");

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The grid is built only once the map is filled, whether or not the request returned
            // any rows.
            callCalendar();
        }
    }

    /**
     * This listener ignores location updates; startLocation is called only from getLocation, and
     * only when GPS was reported as on.
     */
    LocationGPS locationGPS = new LocationGPS(Schedule_Activity.this, new LocationGPS.onLocationListener() {
        @Override
        public void onChangeLocation(Location location) {

        }
    });

    boolean isGPS = false;

    /**
     * Asks GpsUtils to turn GPS on; the status it reports back decides in getLocation whether
     * locationGPS starts.
     */
    public void checkGPS() {
        new GpsUtils(Schedule_Activity.this).turnGPSOn(new GpsUtils.onGpsListener() {
            @Override
            public void gpsStatus(boolean isGPSEnable) {
                isGPS = isGPSEnable;
                getLocation();
            }
        });
    }

    public void getLocation() {
        if (isGPS) {
            locationGPS.startLocation();
        }
    }

    public void callSelectedDate(){

    }
}
