package com.demo.huodongb.selfHomePage;

import android.app.Activity;
import android.os.Bundle;

public class Personmodipwd extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
