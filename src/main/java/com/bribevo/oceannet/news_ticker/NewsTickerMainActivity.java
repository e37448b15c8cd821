/*
 * Lists news lines from the service. onCreate starts a fetch, and didGetNews stores the list and
 * binds it to an adapter. A row tap or the add button opens the edit screen with request code 1,
 * and any return with that code refetches the list.
 */
package com.bribevo.oceannet.news_ticker;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.bribevo.oceannet.R;

import java.util.ArrayList;

import ocean_service.OceanService;

import tools.OCNAlert;
import tools.OCNIndicator;

public class NewsTickerMainActivity extends LocalizationActivity implements OceanService.GetNewsHandler, NewsTickerEListAdapter.OnNewsTickerRowClick, View.OnClickListener {

    Button addButton;
    ListView listView;
    /**
     * The last fetched list. Row numbers from the adapter index into it, so it is set before any
     * rows exist to tap.
     */
    ArrayList<NewsLine> newsLines;

    private void findViews() {
        listView = findViewById(R.id.listView);
        addButton = findViewById(R.id.addButton);
        addButton.setOnClickListener(this);
        // The fetch starts as soon as the views are found, so the list is requested once per
        // onCreate.
        getNews();
    }

    @Override
    public void onClick(View view) {
        if (view == addButton) {
            // No extra is passed, so the edit screen opens in create mode.
            startActivityForResult(new Intent(this, NewsTickerEditActivity.class), 1);
        }
    }

    private void getNews() {
        OCNIndicator.show(this);
        OceanService service = new OceanService(this);
        service.getNews(this);
    }

    @Override
    public void didGetNews(ArrayList<NewsLine> newsLines) {
        OCNIndicator.hide(this);

        this.newsLines = newsLines;
        // An empty list still gets an adapter, which clears any rows shown before.
        if (newsLines.size() == 0) {
            Toast.makeText(this, "No news", Toast.LENGTH_LONG).show();
        }

        NewsTickerEListAdapter eListAdapter = new NewsTickerEListAdapter(this, newsLines, this);
        listView.setAdapter(eListAdapter);
    }

    @Override
    public void failedToGetNews(String errMsg) {
        OCNIndicator.hide(this);
        OCNAlert.showErrorMessage(this, errMsg);
    }

    @Override
    public void onClick(int row) {
        Intent intent = new Intent(this, NewsTickerEditActivity.class);
        // The NewsLine travels as a Serializable extra under the key that the edit screen reads.
        intent.putExtra("NEWS_LINE", newsLines.get(row));
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refetches whatever the resultCode is, so an edit left without saving also reloads the
        // list.
        if (requestCode == 1) {
            getNews();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_ticker_main);

        findViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed(){
        // The transition override comes right after finish so that the zoom animations apply to
        // this exit.
        finish();
        overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
    }
}
