/*
 * Contacts-member screen that only swaps in the activity_main layout after the parent's setup.
 */
package com.dorsator.mubbl;

import android.os.Bundle;

public class InviteFriendsActivity extends ContactsMembersActivity{



    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_main);

    }


}
