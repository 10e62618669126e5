package com.calnenix.biblerecitationnotebook;

import com.calnenix.biblerecitationnotebook.common.ShareData;

/**
 * Callback for interactions with a list item.
 */
public interface OnListFragmentInteractionListener {
	/**
	 * Receives the bible reference and the data of the item interacted with.
	 */
	void onListFragmentInteraction(String bible, ShareData sd);
}
