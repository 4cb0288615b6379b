package com.ralvirex.premium.taxipro.model.respsonses;

import com.ralvirex.premium.taxipro.model.respsonses.results.BaseResult;
import com.ralvirex.premium.taxipro.model.respsonses.results.SearchBestOfferResult;
import com.google.gson.annotations.SerializedName;

/**
 * Reads the "SearchBestOfferResult" member into a SearchBestOfferResult.
 * Starts with an empty SearchBestOfferResult, so getResult has a value even when the member is absent.
 */
public class SearchBestOfferResponse extends BaseResponse
{
	@SerializedName("SearchBestOfferResult")
	private SearchBestOfferResult result = new SearchBestOfferResult();

	@Override
	public SearchBestOfferResult getResult()
	{
		return result;
	}

	@Override
	public void setResult(BaseResult result)
	{
		// Throws ClassCastException unless the result is a SearchBestOfferResult.
		this.result = (SearchBestOfferResult) result;
	}
}
