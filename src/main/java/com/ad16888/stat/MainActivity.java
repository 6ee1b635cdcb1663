/*
 * Acts as a launcher: builds a StatData from this activity's meta-data, starts the activity class
 * named by its appmain value, then finishes.
 */
package com.ad16888.stat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ad16888.util.StatData;

public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
			startActivity(new Intent(this,Class.forName(new StatData(this).getString("appmain"))));
			finish();
		} catch(Exception e){
			e.printStackTrace();
		}
	}

}
