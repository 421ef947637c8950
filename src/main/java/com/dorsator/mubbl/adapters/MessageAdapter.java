/*
 * Shows in-app notifications from a cursor as list rows, each with a title, a text, an image and
 * up to two action buttons. newView inflates a row once and caches its child views in a
 * MessageHolder tag. bindView turns the current cursor row into a Notification and picks a bind
 * method from its action string. The button listeners open an event or the auto-sync photo list,
 * and deleteMessage removes the stored notification and its system notification on a background
 * thread, using the Context given at construction.
 */
package com.dorsator.mubbl.adapters;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.dorsator.mubbl.AutoSyncPhotoListActivity;
import com.dorsator.mubbl.EventDetailsActivity;
import com.dorsator.mubbl.R;
import com.dorsator.mubbl.model.EventMethods;
import com.dorsator.mubbl.model.Notification;
import com.dorsator.mubbl.notifications.InAppNotificationUtils;
import com.dorsator.mubbl.notifications.InAppNotificationUtils.NotificationType;
import com.dorsator.mubbl.notifications.MubblNotificationManager;
import com.dorsator.mubbl.util.ImageFetcher;

/**
 * Rows are recycled, so each bind method sets every visible property it uses (scale type, button
 * visibility, listeners) rather than relying on what the view showed before.
 */
public class MessageAdapter extends CursorAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private ImageFetcher mImageFetcher;

	public MessageAdapter(Context aContext,
			Cursor aCursor,
			boolean aAutoRequery,
			ImageFetcher aImageFetcher) {
		super(aContext, aCursor, aAutoRequery);
		this.mImageFetcher = aImageFetcher;
		this.mContext = aContext;
		this.mInflater = LayoutInflater.from(aContext);
	}

	/**
	 * Moves the adapter's own cursor to the requested row and builds a new Notification from it,
	 * so the cursor stays at that position afterwards.
	 */
	@Override
	public Object getItem(int position) {
		Cursor aCursor = getCursor();
		aCursor.moveToPosition(position);
		Notification aMessage = new Notification(aCursor);
		return aMessage;
	}

	/**
	 * The holder was stored as the tag in newView, so this cast holds for every view this adapter
	 * creates.
	 */
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		final Notification aMessage = new Notification(cursor);
		final MessageHolder aHolder = (MessageHolder) view.getTag();
		// Enum valueOf needs the action to match a constant name exactly: any other string throws
		// IllegalArgumentException, and a null action throws NullPointerException. An action whose
		// type has no case below leaves the row as it was.
		NotificationType aType = NotificationType.valueOf(aMessage.getAction());
		switch (aType) {
		case StartEvent:
			bindEventStartView(aHolder, aMessage, context);
			break;
		case EndingEvent:
			bindEventEndingView(aHolder, aMessage, context);
			break;
		case EndEvent:
			bindEventEndedView(aHolder, aMessage, context);
			break;
		case Invite:
			bindInviteView(aHolder, aMessage, context);
			break;
		case Comment:
			bindCommentAddedView(aHolder, aMessage, context);
			break;
		case Add:
			bindMediaAddedView(aHolder, aMessage, context);
			break;
		case AutoSyncMediaReady:
			bindAutoSyncMediaAddedView(aHolder, aMessage, context);
			break;
		}
	}

	private void bindEventStartView(MessageHolder aHolder, final Notification aMessage, final Context context) {
		aHolder.messageText.setText(aMessage.getText());
		aHolder.messageTitle.setText(aMessage.getTitle());

		// A null or empty photo falls back to the bundled logo, centered without cropping;
		// otherwise the fetcher fills the view, cropped to fill it.
		if (aMessage.getPhoto() == null || aMessage.getPhoto().equals("")) {
			aHolder.messageImage.setImageResource(R.drawable.logo);
			aHolder.messageImage.setScaleType(ScaleType.CENTER_INSIDE);
		} else {
			aHolder.messageImage.setScaleType(ScaleType.CENTER_CROP);
			loadImage(context, aMessage.getPhoto(), aHolder.messageImage);
		}
		// The second button is set visible again because an auto-sync binding may have hidden it
		// on this recycled view.
		aHolder.button1.setText(context.getString(R.string.View));				
		aHolder.button2.setText(context.getString(R.string.Dismiss));
		aHolder.button2.setVisibility(View.VISIBLE);
		// The listener captures this row's Notification, so a later rebind of the view installs a
		// new listener rather than reusing this one's message.
		aHolder.button1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openEvent(aMessage, context);
				// The event screen is started first, then the notification is removed in the
				// background; opening does not wait for the deletion.
				deleteMessage(aMessage);
				
			}
		});
		
		aHolder.button2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				deleteMessage(aMessage);				
			}
		});
		
		aHolder.delete.setVisibility(View.GONE);
	}
	
	/**
	 * Same layout as the start binding, but the fallback image is the white logo and the first
	 * button extends the event whose id is in data2.
	 */
	private void bindEventEndingView(MessageHolder aHolder, final Notification aMessage, final Context context) {
		aHolder.messageText.setText(aMessage.getText());
		aHolder.messageTitle.setText(aMessage.getTitle());

		if (aMessage.getPhoto() == null || aMessage.getPhoto().equals("")) {
			aHolder.messageImage.setImageResource(R.drawable.white_logo);
			aHolder.messageImage.setScaleType(ScaleType.CENTER_INSIDE);
		} else {
			aHolder.messageImage.setScaleType(ScaleType.CENTER_CROP);
			loadImage(context, aMessage.getPhoto(), aHolder.messageImage);
		}
		aHolder.button1.setText(context.getString(R.string.Extend));				
		aHolder.button2.setText(context.getString(R.string.Dismiss));
		aHolder.button2.setVisibility(View.VISIBLE);
		aHolder.button1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EventMethods.extendEvent(aMessage.getData2(), context);
				deleteMessage(aMessage);				
			}
		});
		
		aHolder.button2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				deleteMessage(aMessage);				
			}
		});
		
		aHolder.delete.setVisibility(View.GONE);
	}
	
	/**
	 * Same as the ending binding except that the first button opens the event details instead of
	 * extending it.
	 */
	private void bindEventEndedView(MessageHolder aHolder, final Notification aMessage, final Context context) {
		aHolder.messageText.setText(aMessage.getText());
		aHolder.messageTitle.setText(aMessage.getTitle());

		if (aMessage.getPhoto() == null || aMessage.getPhoto().equals("")) {
			aHolder.messageImage.setImageResource(R.drawable.white_logo);
			aHolder.messageImage.setScaleType(ScaleType.CENTER_INSIDE);
		} else {
			aHolder.messageImage.setScaleType(ScaleType.CENTER_CROP);
			loadImage(context, aMessage.getPhoto(), aHolder.messageImage);
		}
		aHolder.button1.setText(context.getString(R.string.View));				
		aHolder.button2.setText(context.getString(R.string.Dismiss));
		aHolder.button2.setVisibility(View.VISIBLE);
		aHolder.button1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openEvent(aMessage, context);
				deleteMessage(aMessage);				
			}
		});
		
		aHolder.button2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				deleteMessage(aMessage);				
			}
		});
		
		aHolder.delete.setVisibility(View.GONE);
	}

	/**
	 * The Context argument is not used; loading is passed straight to the shared ImageFetcher.
	 */
	private void loadImage(Context context, String photo, ImageView view) {
		mImageFetcher.loadImage(photo, view);		
	}

	private void bindCommentAddedView(MessageHolder aHolder, Notification aMessage, Context context) {
		
	}

	/**
	 * Same as the start binding: View opens the event whose id is in data2, and Dismiss only
	 * deletes.
	 */
	private void bindInviteView(MessageHolder aHolder, final Notification aMessage, final Context context) {
		aHolder.messageText.setText(aMessage.getText());
		aHolder.messageTitle.setText(aMessage.getTitle());
		if (aMessage.getPhoto() == null || aMessage.getPhoto().equals("")) {
			aHolder.messageImage.setImageResource(R.drawable.logo);
			aHolder.messageImage.setScaleType(ScaleType.CENTER_INSIDE);
		} else {
			aHolder.messageImage.setScaleType(ScaleType.CENTER_CROP);
			loadImage(context, aMessage.getPhoto(), aHolder.messageImage);
		}
		aHolder.button1.setText(context.getString(R.string.View));				
		aHolder.button2.setText(context.getString(R.string.Dismiss));
		aHolder.button2.setVisibility(View.VISIBLE);
		aHolder.button1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openEvent(aMessage, context);
				deleteMessage(aMessage);				
			}
		});
		
		aHolder.button2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				deleteMessage(aMessage);				
			}
		});
		
		aHolder.delete.setVisibility(View.GONE);
	}

	private void bindMediaAddedView(MessageHolder aHolder, Notification aMessage, Context context) {
		
	}

	/**
	 * Here data1 is the event id and data2 is a URI for the photo list, unlike the other bindings,
	 * which read the event id from data2.
	 */
	private void bindAutoSyncMediaAddedView(MessageHolder aHolder, final Notification aMessage, final Context context) {
		// Every "%d" in the stored text is replaced by the count from getAutoSyncPhotoNumber.
		aHolder.messageText.setText(aMessage.getText().replace("%d", Integer.toString(getAutoSyncPhotoNumber())));
		aHolder.messageTitle.setText(aMessage.getTitle());
		aHolder.messageImage.setScaleType(ScaleType.CENTER_CROP);
		// Unlike the other bindings, there is no logo fallback: the photo is always handed to the
		// fetcher.
		mImageFetcher.loadImage(aMessage.getPhoto(), aHolder.messageImage);
		
		aHolder.delete.setVisibility(View.GONE);
		aHolder.button1.setText(context.getString(R.string.View));
		aHolder.button1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NotificationManager aNotificationManager = 
						(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				
				// The system notification is cancelled by the hash code of this string, so it is
				// removed only if it was posted under that same int id.
				String aID = aMessage.getData1() + "_auto_sync";
				aNotificationManager.cancel(aID.hashCode());
				
				Intent i = new Intent(context, AutoSyncPhotoListActivity.class);
				i.setData(Uri.parse(aMessage.getData2()));				
				i.putExtra("eventid", aMessage.getData1());
				context.startActivity(i);
				// Only an Activity can override its transition animation; with any other Context
				// the new screen opens with the default transition.
				if (context instanceof Activity){
					((Activity)context).overridePendingTransition(R.anim.slide_in_right_list, R.anim.slide_out_left_list);
				}
			}
		});
		// Only one button is used for this type, so the second is hidden; the other bindings make
		// it visible again.
		aHolder.button2.setVisibility(View.GONE);
	}
	
	
	private int getAutoSyncPhotoNumber(){
		return 4;
	}
	
	/**
	 * Passes data2 as the "eventid" extra to the event details screen, with the same slide
	 * animation when the Context is an Activity.
	 */
	private void openEvent(final Notification aMessage, final Context context) {
		Intent i = new Intent(context, EventDetailsActivity.class);
		i.putExtra("eventid", aMessage.getData2());
		context.startActivity(i);		
		if (context instanceof Activity)
		{
			((Activity)context).overridePendingTransition(R.anim.slide_in_right_list,R.anim.slide_out_left_list);
		}
	}
	
	/**
	 * Both removals run off the UI thread in one AsyncTask. data1 must parse as an int; otherwise
	 * Integer.parseInt throws NumberFormatException inside doInBackground.
	 */
	protected void deleteMessage(final Notification message)
	{
		new AsyncTask<Void, Void, Void>() 
		{
			@Override
			protected Void doInBackground(Void... params)
			{
				InAppNotificationUtils
					.getInstance()
					.deleteNotification(message.getId(), mContext);
				
				MubblNotificationManager
					.getInstance(mContext)
					.cancelNotification(Integer.parseInt(message.getData1()), mContext);
				return null;
			}
		}.execute();
	}

	/**
	 * Caches the row's child views so binding does not repeat the view lookups.
	 */
	private class MessageHolder {
		public ImageView messageImage;
		public TextView messageText;
		public TextView messageTime;
		public TextView messageTitle;
		public View delete;
		public View buttonLayout;
		public Button button1;
		public Button button2;
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Inflating with the parent but attachToRoot false applies the parent's layout params
		// without adding the view, which the list does itself.
		final View aNewView = mInflater.inflate(R.layout.list_item_message, parent, false);
		MessageHolder aHolder = new MessageHolder();
		aHolder.messageImage = (ImageView) aNewView.findViewById(R.id.message_image);
		aHolder.messageText = (TextView) aNewView.findViewById(R.id.message_text);
		aHolder.messageTitle = (TextView) aNewView.findViewById(R.id.message_title);
		aHolder.delete = aNewView.findViewById(R.id.delete);
		aHolder.button1 = (Button) aNewView.findViewById(R.id.button1);
		aHolder.button2 = (Button) aNewView.findViewById(R.id.button2);
		aHolder.buttonLayout = aNewView.findViewById(R.id.button_layout);
		aNewView.setTag(aHolder);
		return aNewView;
	}

}
