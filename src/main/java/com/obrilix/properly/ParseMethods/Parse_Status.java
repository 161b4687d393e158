/*
 * Maps the integer cleaner-request status codes 1 to 6 to localized display strings read through
 * App's context resources; any other code, such as 0 or 7, yields an empty string.
 */
package com.obrilix.properly.ParseMethods;

import com.obrilix.properly.MainActivity.App;
import com.obrilix.properly.R;

public class Parse_Status {
	
	public final static int REQUEST_UNVIEWED = 1;
	public final static int DECLINED = 2;
	public final static int ACCEPTED = 3;
	public final static int UNAVAILABLE = 4;
	public final static int CANCELLED = 5;
	public final static int REQUEST_VIEWED = 6;


	/**
	 * Gives each code its own label, so code 6 shows the Viewed string while code 1 shows Request.
	 */
	public static String CleanerStatus(int status) {
		String RETURN = "";
		
		switch (status) {
		case REQUEST_UNVIEWED:
			RETURN = App.getContext().getResources().getString(R.string.Request);
			break;
		case REQUEST_VIEWED:
			RETURN = App.getContext().getResources().getString(R.string.Viewed);
			break;
		case DECLINED:
			RETURN = App.getContext().getResources().getString(R.string.Declined);
			break;
		case ACCEPTED:
			RETURN = App.getContext().getResources().getString(R.string.Accepted);
			break;
		case UNAVAILABLE:
			RETURN = App.getContext().getResources().getString(R.string.Unavailable);
			break;
		case CANCELLED:
			RETURN = App.getContext().getResources().getString(R.string.Cancelled);
			break;
		default:
			break;
		}
		return RETURN;
	}
	
	/**
	 * Same mapping except that REQUEST_VIEWED also returns the Request string, so viewed and
	 * unviewed requests share one title; code 6 gives Request here but Viewed in CleanerStatus.
	 */
	public static String getCleanerStatusTitle(int status) {
		String RETURN = "";

		switch (status) {
			case REQUEST_UNVIEWED:
				RETURN = App.getContext().getResources().getString(R.string.Request);
				break;
			case REQUEST_VIEWED:
				RETURN = App.getContext().getResources().getString(R.string.Request);
				break;
			case DECLINED:
				RETURN = App.getContext().getResources().getString(R.string.Declined);
				break;
			case ACCEPTED:
				RETURN = App.getContext().getResources().getString(R.string.Accepted);
				break;
			case UNAVAILABLE:
				RETURN = App.getContext().getResources().getString(R.string.Unavailable);
				break;
			case CANCELLED:
				RETURN = App.getContext().getResources().getString(R.string.Cancelled);
				break;
			default:
				break;
		}
		return RETURN;
	}

}
