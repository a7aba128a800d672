/*
 * Lets code that reads the FCM token run under Robolectric, where no Google Play services answer:
 * getInstance gives a FirebaseInstanceId built through Robolectric, and getInstanceId gives a task
 * holding a fixed id and TOKEN.
 */
package br.com.cylavo.promoter;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/**
 * The device's FCM token, which Google Play services hands to FirebaseInstanceId on a device
 * (robolectric.properties applies it to every test).
 */
@Implements(FirebaseInstanceId.class)
public class ShadowFirebaseInstanceId {

    public static final String TOKEN = "token-fcm-do-aparelho";

    @Implementation
    protected static FirebaseInstanceId getInstance() {
        return Shadow.newInstanceOf(FirebaseInstanceId.class);
    }

    @Implementation
    protected Task<InstanceIdResult> getInstanceId() {
        // Tasks.forResult gives a task that is already complete, so listeners added to it receive
        // this result with no wait.
        return Tasks.forResult(new InstanceIdResult() {
            @Override
            public String getId() {
                return "id-do-aparelho";
            }

            @Override
            public String getToken() {
                return TOKEN;
            }
        });
    }
}
