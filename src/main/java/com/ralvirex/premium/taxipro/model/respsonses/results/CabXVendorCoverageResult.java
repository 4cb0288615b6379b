/*
 * Deserialized reply listing vendor coverage areas, with the shared Info status from the base
 * class.
 */
package com.ralvirex.premium.taxipro.model.respsonses.results;

import com.ralvirex.premium.taxipro.model.entities.VendorCoverage;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The areas the vendors serve.
 */
public class CabXVendorCoverageResult extends BaseResult
{
	/**
	 * Initialised empty, so a reply lacking CoverageList still gives a list to iterate.
	 */
	@SerializedName("CoverageList")
	private List<VendorCoverage> coverageList = new ArrayList<VendorCoverage>();

	public List<VendorCoverage> getCoverageList()
	{
		return coverageList;
	}
}
