package com.huawei.ideashare.view.impl.more;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.huawei.ideashare.IdeaShareApp;
import com.huawei.ideashare.R;

import f2.w_2;

public class CustomerServiceView extends AppCompatActivity {
    public ImageView backImage;
    private void closePage(View view){
        this.finish();
    }
    public void callCustomerService(View view){

        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_service_view);
        IdeaShareApp.g().e(this);
        backImage = (ImageView) findViewById(R.id.setting_online_customer_service_back_img);
        backImage.setOnClickListener(view -> closePage(view));
    }
    public void onlineCustomerService(View view){
        w_2.t(getString(R.string.display_browser), 17, this);
        Intent onlineIntent = new Intent(getBaseContext(), OnlineCustomerView.class);
        onlineIntent.putExtra("onlineUrl", getString(R.string.ideashare_customer_service_url));
        onlineIntent.putExtra("titleName", getString(R.string.online_customer_service));
        startActivity(onlineIntent);
    }
}
