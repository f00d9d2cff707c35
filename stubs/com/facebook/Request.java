package com.facebook;

import android.graphics.Bitmap;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Facebook SDK's Request (Facebook's service can't be had here): a request keeps
 * what it posts in memory, in POSTED.
 */
public class Request {

	public interface Callback {
		void onCompleted(Response response);
	}

	/** Every post so far: "message", and for a photo "picture_width" and "picture_height". */
	public static final List<Bundle> POSTED = Collections.synchronizedList(new ArrayList<Bundle>());

	private final Bundle parameters = new Bundle();

	public static Request newStatusUpdateRequest(Session session, String message, Callback callback) {
		Request request = new Request();
		request.parameters.putString("message", message);
		return request;
	}

	public static Request newUploadPhotoRequest(Session session, Bitmap image, Callback callback) {
		Request request = new Request();
		request.parameters.putInt("picture_width", image.getWidth());
		request.parameters.putInt("picture_height", image.getHeight());
		return request;
	}

	public Bundle getParameters() {
		return parameters;
	}

	public Response executeAndWait() {
		POSTED.add(parameters);
		return new Response();
	}
}
