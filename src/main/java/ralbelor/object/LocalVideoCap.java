/*
 * Mutable record of video capabilities: software and hardware H264Cap lists each with its own
 * count, H263Cap and H261Cap objects, two SVC flags and a bandwidth, all stored and returned by
 * plain accessors without checks.
 */
package ralbelor.object;

import a.a.TupBool;

import java.util.List;

public class LocalVideoCap extends BaseObject {

	private TupBool supportH264Svc;

	private TupBool supportH264HwSvc;

	/**
	 * Set apart from h264CapList, so nothing keeps it equal to that list's size; h264HwNum stands
	 * the same way to h264HwCapList.
	 */
	private int h264Num;

	/**
	 * Held by reference, so later edits to the caller's list show here.
	 */
	private List<H264Cap> h264CapList;

	private int h264HwNum;

	private List<H264Cap> h264HwCapList;

	private H263Cap h263Cap;

	private H261Cap h261Cap;

	/**
	 * Stays 0 until setBandWidth runs.
	 */
	private int bandWidth;

	public int getBandWidth() {
		return bandWidth;
	}

	public H261Cap getH261Cap() {
		return h261Cap;
	}

	public H263Cap getH263Cap() {
		return h263Cap;
	}

	public List<H264Cap> getH264CapList() {
		return h264CapList;
	}

	public List<H264Cap> getH264HwCapList() {
		return h264HwCapList;
	}

	public int getH264HwNum() {
		return h264HwNum;
	}

	public int getH264Num() {
		return h264Num;
	}

	public TupBool getSupportH264Svc() {
		return supportH264Svc;
	}

	public TupBool getsupportH264HwSvc() {
		return supportH264HwSvc;
	}

	public void setBandWidth(final int bandWidth) {
		this.bandWidth = bandWidth;
	}

	public void setH261Cap(final H261Cap h261Cap) {
		this.h261Cap = h261Cap;
	}

	public void setH263Cap(final H263Cap h263Cap) {
		this.h263Cap = h263Cap;
	}

	public void setH264CapList(final List<H264Cap> h264CapList) {
		this.h264CapList = h264CapList;
	}

	public void setH264HwCapList(final List<H264Cap> h264HwCapList) {
		this.h264HwCapList = h264HwCapList;
	}

	public void setH264HwNum(final int h264HwNum) {
		this.h264HwNum = h264HwNum;
	}

	public void setH264Num(final int h264Num) {
		this.h264Num = h264Num;
	}

	public void setSupportH264Svc(final TupBool supportH264Svc) {
		this.supportH264Svc = supportH264Svc;
	}

	public void setsupportH264HwSvc(final TupBool supportH264HwSvc) {
		this.supportH264HwSvc = supportH264HwSvc;
	}

}
