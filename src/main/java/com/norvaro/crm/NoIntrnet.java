/*
 * Shows a no-connection screen; tapping the image re-checks connectivity and closes the screen
 * once online, otherwise shows a long toast.
 */
package com.norvaro.crm;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.norvaro.utils.ConnectionDetector;
import com.norvaro.utils.ToastMsg;

public class NoIntrnet extends AppCompatActivity {
	ConnectionDetector cn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.no_intrnet);
		
		ImageView img2=(ImageView)findViewById(R.id.img2);
		cn=new ConnectionDetector(getApplicationContext());
		
	
		img2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
			
				if(cn.isConnectingToInternet()){
					
					finish();
					// Called right after finish to suppress the closing animation, so the previous
					// screen reappears instantly.
					overridePendingTransition(0,0);
					
				}else{
					
					ToastMsg.mToastMsg(getApplicationContext(), "No Internet Found...", Toast.LENGTH_LONG);
					
				}

			}
		});
		
		
	}

}
