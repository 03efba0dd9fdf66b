/*
 * Shows a list of Message objects in a ListView, with the newest added at the top. getView reuses
 * a recycled row through the MessageHolder kept in its tag, fills in the title and body, and uses
 * bold type for unread messages. The list is held by reference and not copied, so the caller and
 * addMessageToList/updateMessageFromList edit the same data that getView reads.
 */
package com.fenlalin.messages;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenlalin.mobile.R;

import java.util.ArrayList;

public class MessageListAdapter extends BaseAdapter {

	private final String TAG = MessageListAdapter.class.getSimpleName();

	private final FragmentActivity context;
	private final int layoutResourceId;
	ArrayList<Message> data;

	public MessageListAdapter(FragmentActivity context, int layoutResourceId, ArrayList<Message> data) {
		this.context = context;
		this.layoutResourceId = layoutResourceId;
		this.data = data;
	}

	@Override
	public int getCount() {
		Log.i(TAG, "getCount() - DataSize: " + data.size());
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		Log.i(TAG, "getItem() - Position: "+position);
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every position reports id 0, so rows are told apart by position only.
		return 0;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		Log.i(TAG, "getView() - Position: "+position);
		Message message = data.get(position);
		MessageHolder holder;

		// A null convertView means there is no row to recycle, so one is inflated and its
		// TextViews are cached in a holder in the row's tag; later reuses skip findViewById.
		if (row == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			row = inflater.inflate(layoutResourceId, null);

			holder = new MessageHolder();
			holder.title = (TextView) row.findViewById(R.id.message_title);
			holder.message = (TextView) row.findViewById(R.id.message_content);

			row.setTag(holder);
		} else {
			holder = (MessageHolder) row.getTag();
		}

		holder.title.setText(message.getTitle());
		// Each TextView carries its Message as its tag, so code holding only the view can get back
		// to the message.
		holder.title.setTag(message);
		// Unread messages show in bold; after Read() the next getView for that row draws regular
		// type.
		holder.title.setTypeface(message.isRead() ? Typeface.DEFAULT : Typeface.DEFAULT_BOLD);

		holder.message.setText(message.getMessage());
		holder.message.setTag(message);
		holder.message.setTypeface(message.isRead() ? Typeface.DEFAULT : Typeface.DEFAULT_BOLD);
		
		holder.url = message.getUrl();

		return row;
	}

	public void addMessageToList(Message newMessage) {
		Log.w(TAG, "addMessageToList() - New notification to add: " + newMessage.getTitle());

		if (data != null) {
			// Message defines no equals, so contains compares identity and only the same instance
			// counts as a duplicate.
			if (!data.contains(newMessage))
				data.add(0, newMessage); // it will be the first item in the list
			else 
				Log.w(TAG, "addMessageToList() - possible duplicate");
		} else	
			Log.w(TAG, "addMessageToList() - data is NULL");		
	}

	public boolean updateMessageFromList(Message message) {
		Log.i(TAG, "updateMessageFromList() - Title: "+message.getTitle());

		boolean updated = false;
		// indexOf also compares identity, so only the exact instance already in the list is found
		// and set stores that same object back; the result is true only when it was found.
		int messageIndex = data.indexOf(message);
		if (messageIndex >= 0){
			data.set(messageIndex, message);
			updated = true;
		}
		else
			Log.w(TAG, "updateMessageFromList() - data not found!");

		Log.d(TAG, "updateMessageFromList() - updated "+updated);
		return updated;
	}

	public static class MessageHolder { 
		TextView title; 
		TextView message; 
		String url;
	}

}
