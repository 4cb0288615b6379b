/*
 * Carries the device token to drop; the setter only stores it, and createResponse supplies the
 * UnRegisterDeviceForNotificationsResponse for the reply.
 */
package com.ralvirex.premium.taxipro.model.requests;

import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.UnRegisterDeviceForNotificationsResponse;

/**
 * Sends "UnRegisterDeviceForNotifications": no more booking events are pushed to this device.
 */
public class UnRegisterDeviceForNotificationsRequest extends BaseRequest
{
	/**
	 * Null until setDeviceToken is called; the value is kept exactly as passed.
	 */
	protected String deviceToken;

	@Override
	public String getRequestMethod()
	{
		return "UnRegisterDeviceForNotifications";
	}

	@Override
	public BaseResponse createResponse()
	{
		return new UnRegisterDeviceForNotificationsResponse();
	}

	public void setDeviceToken(String deviceToken)
	{
		this.deviceToken = deviceToken;
	}
}
