/*
 * Offers two ways to reach customer service: the system dialer with a fixed number, or an in-app
 * web view opened with a service URL and title. onCreate inflates the layout, registers the
 * activity with ActivityRegistry and wires the back image to close the screen.
 */
package com.huawei.ideashare.view.impl.more;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.huawei.ideashare.R;
import com.huawei.ideashare.activitys.IdeaShareWebViewShowActivity;
import com.huawei.ideashare.util.ActivityRegistry;
import com.huawei.ideashare.util.CustomToast;

public class CustomerServiceView extends AppCompatActivity {
    public ImageView backImage;
    /**
     * Bound in onCreate as the back image's click listener; finish removes this screen from its
     * task.
     */
    private void closePage(View view){
        this.finish();
    }
    public void callCustomerService(View view){

        // ACTION_DIAL only opens the dialer with the number filled in; the user still has to place
        // the call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_service_view);
        ActivityRegistry.INSTANCE.addActivity(this);
        backImage = (ImageView) findViewById(R.id.setting_online_customer_service_back_img);
        backImage.setOnClickListener(view -> closePage(view));
    }
    public void onlineCustomerService(View view){
        CustomToast toast = new CustomToast(this);
        toast.setText(getString(R.string.display_browser));
        toast.setGravity(Gravity.CENTER);
        toast.show(3000L);
        // The base context only names the target component; startActivity runs on this activity,
        // so the web view opens in its task.
        Intent onlineIntent = new Intent(getBaseContext(), IdeaShareWebViewShowActivity.class);
        onlineIntent.putExtra("URL", getString(R.string.ideashare_customer_service_url));
        onlineIntent.putExtra("TITLE", getString(R.string.online_customer_service));
        startActivity(onlineIntent);
    }
}
