/*
 * Lists two entries, the service agreement and the privacy policy, and opens WebActivity on the
 * web page for the tapped entry.
 */
package com.norletix.tingclass.activity;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

public class GuanyuActivity extends ListActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guanyu);
         // The array order sets each entry's list position, which onListItemClick uses to pick the
         // URL.
         String string[] = {"服务协议","隐私政策"};
        ListAdapter adapter = new ArrayAdapter<String>(this,R.layout.layout_gy_item,R.id.gy_item,string);
        setListAdapter(adapter);

    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        String select = (String) getListAdapter().getItem(position);
        Intent intent = new Intent();
        // Position 0 maps to the agreement page and 1 to the privacy page; both are passed under
        // the "url" key that WebActivity reads.
        if(position ==0 ){
            intent.putExtra("url","https://app.example/terms/fwxy.html");
        }
        if(position ==1){
            intent.putExtra("url","https://app.example/terms/yszc.html");
        }
        intent.setClass(this, WebActivity.class);
        startActivity(intent);
    }
}
