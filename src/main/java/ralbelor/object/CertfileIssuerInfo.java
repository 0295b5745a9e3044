/*
 * Carries the fields of a certificate file: its name, several name parts, times in string and
 * split-int form, a verification result, and encryption details. Each value sits in its own field
 * behind a plain getter and setter. Nothing here parses, validates or cross-checks values; each
 * setter stores exactly what it is given, and toString comes from BaseObject. String fields read
 * null and int fields read 0 until they are set.
 */
package ralbelor.object;

public class CertfileIssuerInfo extends BaseObject {
	private String certfileName;
	/**
	 * The name parts are independent strings. Setting one never fills in or changes another.
	 */
	private String comonName;
	private String country;
	private String organization;
	private String organizationUnit;
	private String emailAddress;
	private String locality;
	/**
	 * These strings are set independently of the ForGetTime int fields below. Nothing in this
	 * class keeps the two forms in agreement, so code that changes a time must set both forms
	 * itself.
	 */
	private String startTime;
	private String endTime;
	/**
	 * Stored with no range check. An unset day or month reads 0, which is not a valid calendar day
	 * or month, so these fields alone cannot tell "unset" apart from a set date. For example, a
	 * setter call with 13 for the month is kept as 13.
	 */
	private int startTimeForGetTimeDay;
	private int startTimeForGetTimeMon;
	private int startTimeForGetTimeYear;
	private int endTimeForGetTimeDay;
	private int endTimeForGetTimeMon;
	private int endTimeForGetTimeYear;

	/**
	 * An int rather than a boolean. The class gives no meaning to its values; it only stores the
	 * int, which reads 0 until setVerifySuccess is called.
	 */
	private int verifySuccess;
	private String subjectName;
	/**
	 * noBefore and noAfter are strings kept separately from startTime and endTime. Setting one
	 * pair leaves the other pair untouched.
	 */
	private String noBefore;
	private String noAfter;
	/**
	 * A free-form string. No check ties it to any list of allowed values.
	 */
	private String encryptMethod;

	public String getCertfileName() {
		return certfileName;
	}

	public String getComonName() {
		return comonName;
	}

	public String getCountry() {
		return country;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public String getEncryptMethod() {
		return encryptMethod;
	}

	public String getEndTime() {
		return endTime;
	}

	public int getEndTimeForGetTimeDay() {
		return endTimeForGetTimeDay;
	}

	public int getEndTimeForGetTimeMon() {
		return endTimeForGetTimeMon;
	}

	public int getEndTimeForGetTimeYear() {
		return endTimeForGetTimeYear;
	}

	public String getLocality() {
		return locality;
	}

	public String getNoAfter() {
		return noAfter;
	}

	public String getNoBefore() {
		return noBefore;
	}

	public String getOrganization() {
		return organization;
	}

	public String getOrganizationUnit() {
		return organizationUnit;
	}

	public String getStartTime() {
		return startTime;
	}

	public int getStartTimeForGetTimeDay() {
		return startTimeForGetTimeDay;
	}

	public int getStartTimeForGetTimeMon() {
		return startTimeForGetTimeMon;
	}

	public int getStartTimeForGetTimeYear() {
		return startTimeForGetTimeYear;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public int getVerifySuccess() {
		return verifySuccess;
	}

	/**
	 * The setters do no null, empty or format checks. Passing null simply makes the matching
	 * getter return null.
	 */
	public void setCertfileName(final String certfileName) {
		this.certfileName = certfileName;
	}

	public void setComonName(final String comonName) {
		this.comonName = comonName;
	}

	public void setCountry(final String country) {
		this.country = country;
	}

	public void setEmailAddress(final String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public void setEncryptMethod(final String encryptMethod) {
		this.encryptMethod = encryptMethod;
	}

	public void setEndTime(final String endTime) {
		this.endTime = endTime;
	}

	/**
	 * Only this int changes. The endTime string and the other end-time ints keep their old values.
	 */
	public void setEndTimeForGetTimeDay(final int endTimeForGetTimeDay) {
		this.endTimeForGetTimeDay = endTimeForGetTimeDay;
	}

	public void setEndTimeForGetTimeMon(final int endTimeForGetTimeMon) {
		this.endTimeForGetTimeMon = endTimeForGetTimeMon;
	}

	public void setEndTimeForGetTimeYear(final int endTimeForGetTimeYear) {
		this.endTimeForGetTimeYear = endTimeForGetTimeYear;
	}

	public void setLocality(final String locality) {
		this.locality = locality;
	}

	public void setNoAfter(final String noAfter) {
		this.noAfter = noAfter;
	}

	public void setNoBefore(final String noBefore) {
		this.noBefore = noBefore;
	}

	public void setOrganization(final String organization) {
		this.organization = organization;
	}

	public void setOrganizationUnit(final String organizationUnit) {
		this.organizationUnit = organizationUnit;
	}

	public void setStartTime(final String startTime) {
		this.startTime = startTime;
	}

	/**
	 * Like the end-time setters, this leaves startTime and the other start-time ints unchanged.
	 */
	public void setStartTimeForGetTimeDay(final int startTimeForGetTimeDay) {
		this.startTimeForGetTimeDay = startTimeForGetTimeDay;
	}

	public void setStartTimeForGetTimeMon(final int startTimeForGetTimeMon) {
		this.startTimeForGetTimeMon = startTimeForGetTimeMon;
	}

	public void setStartTimeForGetTimeYear(final int startTimeForGetTimeYear) {
		this.startTimeForGetTimeYear = startTimeForGetTimeYear;
	}

	public void setSubjectName(final String subjectName) {
		this.subjectName = subjectName;
	}

	/**
	 * Any int is accepted, not just 0 or 1.
	 */
	public void setVerifySuccess(final int verifySuccess) {
		this.verifySuccess = verifySuccess;
	}

}
