/*
 * Binds each contact row of a member list to an invite button whose state depends on the event.
 * Contacts the attending interface reports as attending get a disabled Joined button. Those the
 * invited interface reports as invited get a Reinvite button that asks for confirmation first.
 * Everyone else gets an Invite button that invites at once. The superclass binds the rest of the
 * row first and supplies the holder through the view tag, and each invitation is handed to the
 * invited interface.
 */
package com.dorsator.mubbl.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;

import com.dorsator.mubbl.R;
import com.dorsator.mubbl.fragments.ContactsMembersFragment;
import com.dorsator.mubbl.interfaces.AttendingInterface;
import com.dorsator.mubbl.interfaces.InvitedInterface;
import com.dorsator.mubbl.model.User;
import com.dorsator.mubbl.util.ImageFetcher;

public class InviteUserListAdapter extends UserListAdapter {
    private AttendingInterface aInterface;
    private InvitedInterface iInterface;
    private String mEventId;

    public InviteUserListAdapter(ContactsMembersFragment contactsFragment, Cursor c, boolean autoRequery,
            ImageFetcher imageFetcher, AttendingInterface aInterface, InvitedInterface iInterface, String event) {
        super(contactsFragment, c, autoRequery, imageFetcher);
        this.aInterface = aInterface;
        this.iInterface = iInterface;
        mEventId = event;
    }

    /**
     * Rows are recycled, so visibility, enabled state, text and listener are set again on every
     * bind; otherwise a row reused from a joined contact would stay disabled.
     */
    public void bindView(View view, Context ctx, Cursor c) {
        super.bindView(view, ctx, c);
        final Context context = ctx;
        final User contact = new User(c);
        final ContactHolder holder = (ContactHolder) view.getTag();
        holder.invite.setVisibility(View.VISIBLE);
        holder.invite.setEnabled(true);
       
        // The attending check comes first, so a contact who is both attending and invited shows as
        // Joined.
        if(aInterface.isAttending(contact)) {
            holder.invite.setEnabled(false);
            holder.invite.setText(ctx.getText(R.string.Joined));
            holder.invite.setOnClickListener(null);
        }
        else if(iInterface.isInvited(contact)){
            holder.invite.setText(ctx.getText(R.string.Reinvite));
            holder.invite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button is disabled on the first tap, before the dialog appears, so a
                    // second tap cannot open another dialog.
                    holder.invite.setEnabled(false);
                    AlertDialog.Builder builder = new AlertDialog.Builder(context)
                            .setTitle(mContext.getString(R.string.reinvite_, contact.getName()))
                            .setMessage(mContext.getString(R.string.reinvite_message, contact.getName()))
                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    holder.invite.setEnabled(false);
                                    iInterface.invite(contact);
                                }
                            }).setNegativeButton(R.string.no, null);
                    builder.show();
                }
            });
        }
        else {
            holder.invite.setText(ctx.getText(R.string.Invite));
            holder.invite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disabling before the call stops a double tap from sending two invitations.
                    holder.invite.setEnabled(false);
                    iInterface.invite(contact);
                }
            });
        }
        
    }
    /**
     * Overrides the superclass hook with the event id given to the constructor.
     */
    @Override
    protected String getEventId() {
        return mEventId;
    }
}
