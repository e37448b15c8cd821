/*
 * Screen for creating or editing a news line. onCreate reads an optional NewsLine extra, and
 * onResume fills the fields once. The date buttons open a date picker followed by a time picker,
 * and these write the shared startDate and endDate fields. Saving sends an add when no NewsLine
 * was passed and an update otherwise, while repost adds a new line from the current text and dates
 * after a confirmation. The service answers through the handler methods, which hide the progress
 * indicator and, on success, set RESULT_OK and close the screen.
 */
package com.bribevo.oceannet.news_ticker;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.bribevo.oceannet.R;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import ocean_service.OceanService;

import tools.OCNAlert;
import tools.OCNIndicator;

public class NewsTickerEditActivity extends LocalizationActivity implements View.OnClickListener, OceanService.AddNewsLineHandler, OceanService.UpdateNewsLineHandler {

    private EditText newsEditText;
    private Button startDateButton;
    private Button endDateButton;
    private Button saveButton;
    private Button repostButton;

    /**
     * Null in create mode; set from the intent extra in edit mode, and its null check picks add or
     * update on save.
     */
    private NewsLine newsLine;
    /**
     * Working times shown on the buttons: in edit mode they start as the NewsLine's own dates, in
     * create mode initDates sets them to today 00:00:00 and 23:59:59.
     */
    private Date startDate;
    private Date endDate;

    OceanService service;

    /**
     * Must run after setContentView, since the views are looked up in the inflated layout.
     */
    private void findViews() {
        newsEditText = findViewById(R.id.newsEditText);
        startDateButton = findViewById(R.id.startDateButton);
        endDateButton = findViewById(R.id.endDateButton);
        saveButton = findViewById(R.id.saveButton);
        repostButton = findViewById(R.id.repostButton);

        startDateButton.setOnClickListener(this);
        endDateButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        repostButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == startDateButton) {
            showStartDatePicker();
        } else if (view == endDateButton) {
            showEndDatePicker();
        } else if (view == saveButton) {
            saveNewsLine();
        } else if (view == repostButton) {
            repostNewsLine();
        }
    }

    /**
     * The indicator shown here is hidden by whichever add or update callback fires. In edit mode
     * the held NewsLine is changed in place before it is sent.
     */
    private void saveNewsLine() {
        OCNIndicator.show(this);
        if (this.newsLine == null) {
            this.service.addNewsLine(newsEditText.getText().toString(), startDate, endDate, this);
        } else {
            this.newsLine.setText(newsEditText.getText().toString());
            this.newsLine.setStartDate(startDate);
            this.newsLine.setEndDate(endDate);
            this.service.updateNewsLine(newsLine, this);
        }
    }

    @Override
    public void didAddNewsLine() {
        OCNIndicator.hide(this);
        // The completion handler closes the screen with RESULT_OK after the message, and the list
        // screen refetches when this screen returns.
        OCNAlert.showSuccessMessage(this, getString(R.string.news_line_added_success), true, new OCNAlert.CompletionHandler() {
            @Override
            public void onCompletion() {
                Intent returnIntent = new Intent();
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }
        });
    }

    @Override
    public void failedToAddNewsLine(String errMsg) {
        OCNIndicator.hide(this);
        OCNAlert.showErrorMessage(this, errMsg);
    }

    @Override
    public void didUpdateNewsLine() {
        OCNIndicator.hide(this);
        OCNAlert.showSuccessMessage(this, getString(R.string.news_line_updated_sucsess), true, new OCNAlert.CompletionHandler() {
            @Override
            public void onCompletion() {
                Intent returnIntent = new Intent();
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }
        });
    }

    @Override
    public void failedToUpdateNewsLine(String errMsg) {
        OCNIndicator.hide(this);
        OCNAlert.showErrorMessage(this, errMsg);
    }

    /**
     * Confirmation always calls addNewsLine, so even in edit mode it creates a new entry and the
     * result arrives through didAddNewsLine. The button is visible only in edit mode.
     */
    private void repostNewsLine() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.title_confirm);
        builder.setMessage(R.string.confirm_repost_news_line);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                OCNIndicator.show(NewsTickerEditActivity.this);
                service.addNewsLine(newsEditText.getText().toString(), startDate, endDate, NewsTickerEditActivity.this);
            }
        });

        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        builder.show();
    }

    /**
     * The date buttons show minutes only, while the stored dates keep their seconds.
     */
    private void reloadViews() {
        newsEditText.setText(newsLine == null ? "" : newsLine.getText());
        repostButton.setVisibility(newsLine == null ? View.GONE : View.VISIBLE);
        if (newsLine == null) {
            initDates();
        } else {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
            startDateButton.setText(dateFormat.format(startDate));
            endDateButton.setText(dateFormat.format(endDate));
        }
    }

    /**
     * Example: whatever the current time of day, start becomes today 00:00:00 and end today
     * 23:59:59. Calendar.set leaves the milliseconds at their current value.
     */
    private void initDates() {
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DATE);

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
        cal.set(year, month, day, 0, 0 , 0);
        startDate = cal.getTime();
        startDateButton.setText(dateFormat.format(startDate));
        cal.set(year, month, day, 23, 59, 59);
        endDate = cal.getTime();
        endDateButton.setText(dateFormat.format(endDate));
    }

    /**
     * The picker opens on the current start, or now if none is set. Choosing a date then opens a
     * 12-hour time picker (the last argument is false).
     */
    private void showStartDatePicker() {
        final Calendar calendar = Calendar.getInstance();
        if (startDate != null) {
            calendar.setTime(startDate);
        }

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, final int year, final int month, final int dayOfMonth) {
                TimePickerDialog timePickerDialog = new TimePickerDialog(NewsTickerEditActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                        // Seconds are zeroed, so a start picked as 09:15 is stored as 09:15:00.
                        calendar.set(year, month, dayOfMonth, hour, minute, 0);
                        startDate = calendar.getTime();

                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
                        // Move the end to the close of the new start day if the start passed it
                        if (endDate != null) {
                            if (startDate.after(endDate)) {
                                Calendar cal = Calendar.getInstance();
                                // Example: with the end at 10:00 and a new start at 14:00 on the
                                // same day, the end becomes 23:59:59 of that day.
                                cal.set(year, month, dayOfMonth, 23, 59, 59);
                                endDate = cal.getTime();
                                endDateButton.setText(dateFormat.format(endDate));
                            }
                        }
                        startDateButton.setText(dateFormat.format(startDate));
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
                timePickerDialog.show();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));

        datePickerDialog.show();
    }

    /**
     * Mirrors showStartDatePicker but writes endDate, and it does not change startDate.
     */
    private void showEndDatePicker() {
        final Calendar calendar = Calendar.getInstance();
        if (endDate != null) {
            calendar.setTime(endDate);
        }

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                TimePickerDialog timePickerDialog = new TimePickerDialog(NewsTickerEditActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                        // Seconds are set to 59, so an end picked as 18:30 covers that whole
                        // minute up to 18:30:59.
                        calendar.set(year, month, dayOfMonth, hour, minute, 59);
                        // An end before the start moves to the close of that day, as the start picker does.
                        if (startDate != null && calendar.getTime().before(startDate))
                            calendar.set(year, month, dayOfMonth, 23, 59, 59);
                        endDate = calendar.getTime();
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
                        endDateButton.setText(dateFormat.format(endDate));
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
                timePickerDialog.show();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));

        if (startDate != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(startDate);
            // The day of the end is bounded below by the start day; an earlier time on that day
            // is moved to its close when set.
            datePickerDialog.getDatePicker().setMinDate(cal.getTimeInMillis());
        }

        datePickerDialog.show();
    }

    /**
     * Stops reloadViews from running on later resumes, for example after the picker dialogs close,
     * where it would overwrite typed text and, in create mode, reset the picked dates.
     */
    boolean didStart;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_ticker_edit);

        // The key must match the one NewsTickerMainActivity puts. If it is absent, this is create
        // mode and the dates stay null until initDates runs in onResume.
        Serializable obj = getIntent().getSerializableExtra("NEWS_LINE");
        if (obj != null) {
            newsLine = (NewsLine) obj;
            startDate = newsLine.getStartDate();
            endDate = newsLine.getEndDate();
        }

        this.service = new OceanService(this);
        findViews();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!didStart) {
            reloadViews();
            didStart = true;
        }
    }
}
