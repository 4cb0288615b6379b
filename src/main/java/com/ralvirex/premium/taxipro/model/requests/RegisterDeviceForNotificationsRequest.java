/*
 * Sends this device's push registration id and reads the reply into a
 * RegisterDeviceForNotificationsResponse.
 */
package com.ralvirex.premium.taxipro.model.requests;

import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.RegisterDeviceForNotificationsResponse;

/**
 * Sends "RegisterDeviceForNotifications" so that the user's booking events are pushed to this device.
 */
public class RegisterDeviceForNotificationsRequest extends BaseRequest
{
	/**
	 * Holds the id as the caller passes it, with no app version; PushNotificationId is what pairs
	 * that version with the id.
	 */
	protected String registrationId;

	@Override
	public String getRequestMethod()
	{
		return "RegisterDeviceForNotifications";
	}

	@Override
	public BaseResponse createResponse()
	{
		return new RegisterDeviceForNotificationsResponse();
	}

	public void setRegistrationId(String registrationId)
	{
		this.registrationId = registrationId;
	}
}
