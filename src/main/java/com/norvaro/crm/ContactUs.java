/*
 * Shows a contact screen whose rows each hand off to another app: four open the dialer, two open a
 * web page, and three start an e-mail. Each row's listener passes a fixed value to one of three
 * helpers, and each helper builds an implicit intent. On creation the activity also tints the
 * status bar and adds itself to the shared TempData activity list.
 */
package com.norvaro.crm;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.norvaro.utils.SetStatusBar;

public class ContactUs extends AppCompatActivity
{

	LinearLayout laySupport1,laySupport2,laySales1,laySales2;
	LinearLayout layWMyEpicSoft,layWeCount;
	LinearLayout layEService,layESales,layFeedBack;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_us);
		SetStatusBar.set(this, R.color.colorPrimaryDark);
		// Registers this screen in the shared TempData.Activity_Array list along with other
		// activities.
		TempData.Activity_Array.add(this);
		
		ImageView imgBack=(ImageView)findViewById(R.id.imgBack);
		imgBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				finish();
			}
		});
		
		laySupport1=(LinearLayout)findViewById(R.id.laySupport1);
		laySupport2=(LinearLayout)findViewById(R.id.laySupport2);
		laySales1=(LinearLayout)findViewById(R.id.laySales1);
		laySales2=(LinearLayout)findViewById(R.id.laySales2);
		layEService=(LinearLayout)findViewById(R.id.layEService);
		layESales=(LinearLayout)findViewById(R.id.layESales);
		layFeedBack=(LinearLayout)findViewById(R.id.layFeedBack);
		layWMyEpicSoft=(LinearLayout)findViewById(R.id.layWMyEpicSoft);
		layWeCount=(LinearLayout)findViewById(R.id.layWeCount);
		
		laySupport1.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v) 
			{
				callPhone("+910000000001");
			}
		});
		
		laySupport2.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v) 
			{
				callPhone("+910000000002");
			}
		});
		
		laySales1.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v) 
			{
				callPhone("+910000000003");
			}
		});
		
		laySales2.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v) 
			{
				callPhone("+910000000004");
			}
		});
		
		layWMyEpicSoft.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v) 
			{
				openBrowser("www.vendor.example");
			}
		});
		
		layWeCount.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v) 
			{
				openBrowser("https://www.product.example");
			}
		});
		
		layEService.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v) 
			{
				composeEmail("service@vendor.example");
			}
		});
		
		layESales.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v) 
			{
				composeEmail("sales@vendor.example");
			}
		});
		
		// The feedback row goes to the same address as the service row.
		layFeedBack.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v) 
			{
				composeEmail("service@vendor.example");
			}
		});
	}

	
	
	/**
	 * Sends a plain-text ACTION_SEND with the address in EXTRA_EMAIL and a fixed subject. The
	 * resolveActivity check skips the launch when no app can handle the intent, and a tap then
	 * does nothing.
	 */
	public void composeEmail(String emailAddress)
	{
		String action = Intent.ACTION_SEND;
		Intent emailIntent = new Intent(action);
		emailIntent.setType("text/plain");
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddress});
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Send From eCount Transport Android App");
		if(emailIntent.resolveActivity(getPackageManager()) != null)
		{
			startActivity(emailIntent);
		}
	}
	
	public void openBrowser(String pageUrl)
	{
		if(!pageUrl.startsWith("http://") && !pageUrl.startsWith("https://"))
		{
			pageUrl = "http://" + pageUrl;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(pageUrl));
		startActivity(i);
	}
	
	/**
	 * ACTION_DIAL only opens the dialer with the number filled in and places no call, so it needs
	 * no call permission.
	 */
	public void callPhone(String phNo)
	{

		Intent intent = new Intent(Intent.ACTION_DIAL);
		intent.setData(Uri.parse("tel:" + phNo));
		startActivity(intent);
	}
}
