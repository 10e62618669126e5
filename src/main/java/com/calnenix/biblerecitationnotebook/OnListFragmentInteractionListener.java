package com.calnenix.biblerecitationnotebook;

import com.calnenix.biblerecitationnotebook.common.ShareData;

/**
 * Callback for interactions with a list item.
 */
public interface OnListFragmentInteractionListener {
	/**
	 * Receives a tag naming the list the item came from and the data of the item interacted with.
	 */
	void onListFragmentInteraction(String tag, ShareData sd);
}
