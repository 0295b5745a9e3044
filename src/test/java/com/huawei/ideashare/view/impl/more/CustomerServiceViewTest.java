/*
 * Clicks the two customer-service entries of CustomerServiceView and checks the intents they
 * start. The phone entry starts an ACTION_DIAL intent with a tel: URI. The online entry opens
 * IdeaShareWebViewShowActivity with a bundled asset page and the matching title.
 */
package com.huawei.ideashare.view.impl.more;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.huawei.ideashare.R;
import com.huawei.ideashare.activitys.IdeaShareWebViewShowActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomerServiceViewTest {
    @Test
    public void dialsOrOpensTheOnlinePage() {
        CustomerServiceView page = Robolectric.buildActivity(CustomerServiceView.class).setup().get();

        page.findViewById(R.id.setting_call_customer_service).performClick();
        // getNextStartedActivity takes the oldest recorded intent off the queue, so the second
        // call below gets the online page's intent, not the dial intent again.
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());

        page.findViewById(R.id.setting_online_customer_service).performClick();
        Intent online = shadowOf(page).getNextStartedActivity();
        assertEquals(IdeaShareWebViewShowActivity.class.getName(), online.getComponent().getClassName());
        assertEquals("file:///android_asset/customer_service.html", online.getStringExtra("URL"));
        assertEquals(page.getString(R.string.online_customer_service), online.getStringExtra("TITLE"));
    }
}
