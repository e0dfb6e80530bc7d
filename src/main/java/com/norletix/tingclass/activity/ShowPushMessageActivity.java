/*
 * Shows a push message's title and content, taken from the "title" and "content" extras of the
 * starting intent.
 */
package com.norletix.tingclass.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class ShowPushMessageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.activity_show_push_message);  
        TextView title = (TextView) findViewById(R.id.push_message_title);  
        TextView content = (TextView) findViewById(R.id.push_message_content);  
        Button detailButton = (Button) findViewById(R.id.push_message_click_detail);
        Intent intent = getIntent();  
        title.setText(intent.getStringExtra("title"));
        content.setText(intent.getStringExtra("content"));
        final String dataUrl = intent.getStringExtra("url");   
        // The detail button only shows the "url" extra in a short toast; it does not open the
        // address.
        detailButton.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				
				Toast.makeText(ShowPushMessageActivity.this, dataUrl, Toast.LENGTH_SHORT).show();
			}
		});
	} 
}
