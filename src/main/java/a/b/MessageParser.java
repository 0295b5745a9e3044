/*
 * Turns the engine's XML report strings into ralbelor value objects by pulling each element's text
 * out by tag name and copying it into the matching setter. Numeric fields go through number, which
 * reads with 0 as the fallback, and text fields through text; nested blocks such as devIp and
 * callResponse are first cut out as an XML substring and then searched on their own. Each parse
 * method builds a fresh object and holds no state, so the methods can be called in any order.
 */
package a.b;

import a.a.IpVersion;

import ralbelor.object.CertfileIssuerInfo;
import ralbelor.object.DevStatus;
import ralbelor.object.IPAddr;
import ralbelor.object.RemoteDeviceCapabilities;
import ralbelor.object.SearchDevNotify;
import ralbelor.object.VerQuerySoftTerminalRes;
import ralbelor.object.WebCtrlCallResponse;
import ralbelor.object.WebCtrlMailContent;
import ralbelor.sdk.TupParser;

/**
 * Reads the engine's report XML into the ralbelor objects: each field is the element of its name.
 */
public final class MessageParser {
    private MessageParser() {
    }

    /**
     * The tags are built literally from name, e.g. "<devPort>" and "</devPort>" for devPort.
     */
    private static String text(String xml, String name) {
        return TupParser.findStringElement(xml, "<" + name + ">", "</" + name + ">", "");
    }

    /**
     * Parses the element text as an int with 0 as the fallback, e.g. <devPort>8080</devPort> gives
     * 8080, while a missing or non-numeric element gives 0, so a real 0 cannot be told apart from
     * absence.
     */
    private static int number(String xml, String name) {
        return TupParser.stringToInt(text(xml, name), 0);
    }

    public static SearchDevNotify parseSearchDevNotify(String msgContents) {
        SearchDevNotify notify = new SearchDevNotify();
        notify.setSearchId(number(msgContents, "searchId"));
        notify.setDevName(text(msgContents, "devName"));
        // devIp holds a nested block; its inner XML is cut out first so enIpVer, ipv4 and ipv6 are
        // looked up only inside it, not elsewhere in the report.
        String devIp = text(msgContents, "devIp");
        IPAddr ipAddr = new IPAddr();
        // IpVersion.getByIndex maps 0 and 1 to IPv4 and IPv6 and anything else to IPVERSION_BUTT;
        // a missing enIpVer reads as 0, i.e. IPv4.
        ipAddr.setEnIpVer(IpVersion.getByIndex(number(devIp, "enIpVer")));
        ipAddr.setIpv4(text(devIp, "ipv4"));
        ipAddr.setIpv6(text(devIp, "ipv6"));
        notify.setDevIp(ipAddr);
        notify.setDevPort(number(msgContents, "devPort"));
        notify.setDevStatus(DevStatus.getByIndex(number(msgContents, "devStatus")));
        return notify;
    }

    public static WebCtrlMailContent parseWebCtrlMailContent(String msgContents) {
        WebCtrlMailContent content = new WebCtrlMailContent();
        // The call result fields are read from the callResponse block only, while the remaining
        // fields are searched in the whole report.
        String call = text(msgContents, "callResponse");
        WebCtrlCallResponse callResponse = new WebCtrlCallResponse();
        callResponse.setCallResult(number(call, "callResult"));
        callResponse.setRemoteSite(text(call, "remoteSite"));
        callResponse.setResultId(number(call, "resultId"));
        callResponse.setSiteNum(number(call, "siteNum"));
        content.setCallResponse(callResponse);
        content.setCallState(number(msgContents, "callState"));
        content.setChairState(number(msgContents, "chairState"));
        content.setErrorCode(number(msgContents, "errorCode"));
        content.setErrorId(number(msgContents, "errorId"));
        content.setIsCallResponse(number(msgContents, "isCallResponse"));
        content.setMicState(number(msgContents, "micState"));
        content.setOperResult(number(msgContents, "operResult"));
        content.setSendAuxState(number(msgContents, "sendAuxState"));
        return content;
    }

    /**
     * Validity dates arrive twice: as text in startTime/endTime and noBefore/noAfter, and split
     * into numeric day, month and year fields that read 0 when absent.
     */
    public static CertfileIssuerInfo parseCertfileIssuerInfo(String msgContents) {
        CertfileIssuerInfo info = new CertfileIssuerInfo();
        info.setCertfileName(text(msgContents, "certfileName"));
        info.setComonName(text(msgContents, "comonName"));
        info.setCountry(text(msgContents, "country"));
        info.setOrganization(text(msgContents, "organization"));
        info.setOrganizationUnit(text(msgContents, "organizationUnit"));
        info.setEmailAddress(text(msgContents, "emailAddress"));
        info.setLocality(text(msgContents, "locality"));
        info.setStartTime(text(msgContents, "startTime"));
        info.setEndTime(text(msgContents, "endTime"));
        info.setStartTimeForGetTimeDay(number(msgContents, "startTimeForGetTimeDay"));
        info.setStartTimeForGetTimeMon(number(msgContents, "startTimeForGetTimeMon"));
        info.setStartTimeForGetTimeYear(number(msgContents, "startTimeForGetTimeYear"));
        info.setEndTimeForGetTimeDay(number(msgContents, "endTimeForGetTimeDay"));
        info.setEndTimeForGetTimeMon(number(msgContents, "endTimeForGetTimeMon"));
        info.setEndTimeForGetTimeYear(number(msgContents, "endTimeForGetTimeYear"));
        info.setVerifySuccess(number(msgContents, "verifySuccess"));
        info.setSubjectName(text(msgContents, "subjectName"));
        info.setNoBefore(text(msgContents, "noBefore"));
        info.setNoAfter(text(msgContents, "noAfter"));
        info.setEncryptMethod(text(msgContents, "encryptMethod"));
        return info;
    }

    public static VerQuerySoftTerminalRes parseVerQuerySoftTerminalRes(String msgContents) {
        VerQuerySoftTerminalRes res = new VerQuerySoftTerminalRes();
        // errorCode is kept as text here, unlike parseWebCtrlMailContent, which reads its
        // errorCode as a number.
        res.setErrorCode(text(msgContents, "errorCode"));
        res.setErrorMsg(text(msgContents, "errorMsg"));
        res.setIsConsistent(text(msgContents, "isConsistent"));
        res.setIsForce(number(msgContents, "isForce"));
        res.setServiceIP(text(msgContents, "serviceIP"));
        res.setUpgradeVersion(text(msgContents, "upgradeVersion"));
        res.setUser(text(msgContents, "user"));
        res.setUserType(text(msgContents, "userType"));
        res.setVersionDescription(text(msgContents, "versionDescription"));
        res.setVersionDescriptionEn(text(msgContents, "versionDescriptionEn"));
        res.setVersionPath(text(msgContents, "versionPath"));
        res.setregisteredUrl(text(msgContents, "registeredUrl"));
        res.setserviceDomain(text(msgContents, "serviceDomain"));
        return res;
    }

    /**
     * Every capability is numeric, so a missing flag such as hasCamera reads as 0.
     */
    public static RemoteDeviceCapabilities parseRemoteDeviceCapabilities(String msgContents) {
        RemoteDeviceCapabilities capabilities = new RemoteDeviceCapabilities();
        capabilities.setHasCamera(number(msgContents, "hasCamera"));
        capabilities.setHasMic(number(msgContents, "hasMic"));
        capabilities.setIsSupportBYOM(number(msgContents, "isSupportBYOM"));
        capabilities.setMaxVolume(number(msgContents, "maxVolume"));
        capabilities.setIsSupportTranscode(number(msgContents, "isSupportTranscode"));
        return capabilities;
    }
}
