package com.ralvirex.premium.taxipro.model.respsonses;

import com.ralvirex.premium.taxipro.model.entities.Info;
import com.ralvirex.premium.taxipro.model.respsonses.results.BaseResult;

/**
 * Base of every server reply; each subclass reads its "&lt;Method&gt;Result" member.
 */
public abstract class BaseResponse
{
	public abstract BaseResult getResult();

	public abstract void setResult(BaseResult result);

	public boolean isSuccess()
	{
		return getResult() != null && getResult().getInfo() != null
				&& getResult().getInfo().getStatus() == Info.RESULT_STATUS.SUCCESS;
	}
}
