/*
 * Lists in-app notifications from a cursor and lets the user clear them or tap one. The cursor
 * comes from a loader whose callbacks are the shared MubblNotificationManager, which this fragment
 * also observes. update() takes LoaderHint objects from the manager and swaps their cursor into
 * the adapter, and an empty cursor posts HideMessagesEvent on the event bus. Clearing runs on a
 * background thread, and a tap is routed by the notification's action name to a handler for that
 * type.
 */
package com.dorsator.mubbl.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorsator.mubbl.R;
import com.dorsator.mubbl.adapters.MessageAdapter;
import com.dorsator.mubbl.model.Notification;
import com.dorsator.mubbl.notifications.InAppNotificationUtils;
import com.dorsator.mubbl.notifications.MubblNotificationManager;
import com.dorsator.mubbl.util.LoaderHint;
import com.dorsator.mubbl.util.UIUtils;

import java.util.Observable;
import java.util.Observer;

public class MessagesFragment extends MubblFragment implements Observer, AdapterView.OnItemClickListener{

	private ListView mMessageList;
	private MessageAdapter mMessageAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_messages, root, false);
		setView(view);
		return view;
	}

	private void setView(View view){
		mMessageList = (ListView)view.findViewById(R.id.message_list);
		// The adapter starts with no cursor, so rows appear only once update() swaps one in.
		mMessageAdapter = new MessageAdapter(getActivity(), null, false, UIUtils.getImageFetcher(getActivity()));
		mMessageList.setAdapter(mMessageAdapter);
		mMessageList.setOnItemClickListener(this);
		view.findViewById(R.id.clearAll).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				clearAllMessages();
			}
		});
		
		// The same manager instance is the Observable listened to here and the loader callbacks
		// object passed below.
		MubblNotificationManager.getInstance(getActivity()).addObserver(this);
		
		getLoaderManager().initLoader(MubblNotificationManager.LOADER_ID, null, MubblNotificationManager.getInstance(getActivity()));
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops updates once the view, and with it the list the adapter feeds, is gone.
		MubblNotificationManager.getInstance(getActivity()).deleteObserver(this);
	}
	
	private void clearAllMessages(){
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				// Copies every adapter row into an array first, so the deletes below work on a
				// fixed snapshot of the rows.
				int count = mMessageAdapter.getCount();
				Notification notifications[] = new Notification[count];
				for(int i = 0; i < count; i++){
					notifications[i] = (Notification)mMessageAdapter.getItem(i);
				}
				
				InAppNotificationUtils.getInstance().deleteAllNotifications(notifications, getActivity());
				for(Notification notification : notifications)
				{
					// Rows whose action is AutoSyncMediaReady skip the single delete, but like
					// every row they still have their system notification cancelled.
					if (!(notification.getAction().equals(InAppNotificationUtils.NotificationType.AutoSyncMediaReady.name()))) {
						InAppNotificationUtils.getInstance().deleteNotification(notification.getId(), getActivity());
					}
					// data1 must hold a decimal integer, the id used to cancel the system
					// notification; otherwise parseInt throws NumberFormatException and the
					// remaining rows are not processed.
					MubblNotificationManager.getInstance(getActivity()).cancelNotification(Integer.parseInt(notification.getData1()), getActivity());
				}
				return null;
			}
			
		}.execute();
	}
	

	@Override
	public void update(Observable observable, Object data) {
		if(data instanceof LoaderHint){
			update((LoaderHint)data);
		}
	}
	
	private void update(LoaderHint data) {
		mMessageAdapter.swapCursor(data.cursor);
		// A null cursor only empties the adapter; the hide event is posted only for a non-null
		// cursor with zero rows.
		if(data.cursor != null && data.cursor.getCount() == 0)
		{
			mEventBus.post(new HideMessagesEvent());
		}
	}

	@Override
	public void onItemClick(AdapterView<?> list, View view, int position, long id) {
		Notification notification = (Notification)mMessageAdapter.getItem(position);
        String action = notification.getAction();
        // valueOf throws IllegalArgumentException when the action names no NotificationType
        // constant, and constants other than the five below fall through with no effect.
        InAppNotificationUtils.NotificationType type = InAppNotificationUtils.NotificationType.valueOf(action);
        switch (type) {
	        case StartEvent:
	        	startNotificationClicked(notification);
	        	break;
	        case EndEvent:
	        	endNotificationClicked(notification);
	        	break;
	        case Invite:
	        	inviteNotificationClicked(notification);
	        	break;
	        case Comment:
	        	commentNotificationClicked(notification);
	        	break;
	        case Add:
	        	addNotificationClicked(notification);
	        	break;
        }
	}

	public class HideMessagesEvent { }

	private void addNotificationClicked(Notification notification) {
		
	}

	private void commentNotificationClicked(Notification notification) {
		
	}

	private void inviteNotificationClicked(Notification notification) {
		
	}

	private void endNotificationClicked(Notification notification) {
		
	}

	private void startNotificationClicked(Notification notification) {
		
	}
	
}
