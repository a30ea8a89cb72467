/*
 * Defines the marker strings expected in proxy trace output and the LogEntryType constants that
 * pair each marker (the token) with a short display label. The constants fall into groups: markers
 * from the proxy's own trace, IHS plug-in markers, shared response-state markers, DP markers, and
 * the catch-all "LOGENTRY" and "UNKNOWN" types. Every LogEntryType here is a static final instance
 * built once when the class is initialised, and the constructor only hands token and label to
 * LogEntryType. Several labels are padded with trailing spaces to a common 18-character width, so
 * "requestArrived    " is 14 letters plus 4 spaces.
 */
package com.ibm.ws.logmgr.analysis.trace.odr;

import com.ibm.ws.logmgr.analysis.trace.LogEntryType;

/**
 * A String-based constant type for a Log Entry
 * 
 */
public class ODRLogEntryType extends LogEntryType {

    //
    //==============================================================================
    // String Constants
    //==============================================================================
    //

    public static final String STRING_REQUEST_START = "<  requestArrived";
    public static final String STRING_REQUEST_END = "Finishing request to target";
    /**
     * The request and response markers come in start/end pairs, and each is given a LogEntryType
     * below. The ">  " and "<  " prefixes are part of the token text, with two spaces after the
     * angle bracket.
     */
    public static final String STRING_RESPONSE_START = ">  responseArrived";
    public static final String STRING_RESPONSE_END = "Processing complete";

    /**
     * Every String constant here is a compile-time constant, so classes that reference it get the
     * literal copied in when they are compiled; editing a value means recompiling those classes as
     * well.
     */
    public static final String STRING_ERROR_STATUS_CODE = "error status code=";
    /**
     * The run of spaces is fixed: one space after the name part, then the digit 3, then three
     * spaces. STRING_VIRTUAL_HOST, STRING_SESSIONID and the other "HttpAffinityU 3" and
     * "HttpProxyServ 3" tokens follow the same layout. Removing or adding a space gives a
     * different token.
     */
    public static final String STRING_STATUS_CODE = " HttpProxyConn 3   Status code=";
    public static final String STRING_STATUS_CODE_HTTP_SESS_AFF = "HttpSessionAf 3   response SC ordinal = ";
    public static final String STRING_VIRTUAL_HOST = "HttpProxyServ 3   Set requestedVirtualHost to a value of";
    public static final String STRING_VIRTUAL_PORT = "HttpProxyServ 3   Set requestedVirtualPort to a value of";

    /**
     * The text is kept exactly as written, spelling included, because it is the token given to
     * ioErrorLogEntryType below.
     */
    public static final String STRING_IO_ERROR = "IO error has occured while communicating with target";

    /**
     * At four characters this is the shortest token in the class, and it is also contained in the
     * longer STRING_CID2 text ("cid from URL:" holds "cid" but not "cid:"). The two tokens build
     * separate types with the labels "Clone ID" and "Clone ID(uri)".
     */
    public static final String STRING_CID = "cid:";
    public static final String STRING_CID2 = "HttpAffinityU 3   cid from URL:";
    public static final String STRING_SESSIONID = "HttpAffinityU 3   cookieName=";
    public static final String STRING_AFFINITY_SERVER = "HttpAffinityU 3   server is: ";

    public static final String STRING_AFFINITY_CLUSTER = "<  getAffinityCluster";

    /**
     * Request-map and response-map markers form START/END pairs, each ending in a colon. They feed
     * the "_2" labelled types further down.
     */
    public static final String STRING_REQ_CENTRIC_START = "REQMAP_START:";
    public static final String STRING_REQ_CENTRIC_END = "REQMAP_END:";

    public static final String STRING_RES_CENTRIC_START = "RESMAP_START:";
    public static final String STRING_RES_CENTRIC_END = "RESMAP_END:";

    /**
     * This token and STRING_STATUS_CODE build two different types that share the same label
     * "statusCode        ".
     */
    public static final String STRING_CACHED_STATUS_CODE = "response status code=";

    /**
     * The token stops part-way through a word. No LogEntryType in this class is built from it.
     */
    public static final String STRING_TARGET_SERVER = "HttpProxyConn 3   Connected to target suc";

    /**
     * Neither this value nor CORRELATOR_PREFIX below is passed to any ODRLogEntryType constructor
     * in this class. They are only exposed as String constants.
     */
    public static final String STRING_WEBSPHERE_PLATFORM = "WebSphere";

    public static final String STRING_DYNACACHE = "HTTP Dynacache local provider filter successfully fulfills";

    public static final String STRING_PARTITION_ID = "HttpAffinityU 3   partition id is: ";
    public static final String STRING_REAL_CLONE_ID = "HttpAffinityU 3   request clone id is: ";

    public static final String STRING_URIINFO = "RequestCentri I   uri=";

    /**
     * The value ends in "@" and has nothing after it.
     */
    public static final String CORRELATOR_PREFIX = "HttpProxyServiceContextImpl@";

    //
    //==============================================================================
    // LogEntryType Constants
    //==============================================================================
    //

    public static final LogEntryType requestStartLogEntryType = new ODRLogEntryType(
                                                                                    STRING_REQUEST_START,
                                                                                    "requestArrived    ");
    /**
     * Built from the same token and label as requestStartLogEntryType, but it is a separate
     * object. A reference comparison with == tells the two apart, while their token and label are
     * identical.
     */
    public static final LogEntryType requestStart2LogEntryType = new ODRLogEntryType(
                                                                                     STRING_REQUEST_START,
                                                                                     "requestArrived    ");
    public static final LogEntryType requestEndLogEntryType = new ODRLogEntryType(
                                                                                  STRING_REQUEST_END,
                                                                                  "requestDispatched ");
    public static final LogEntryType responseStartLogEntryType = new ODRLogEntryType(
                                                                                     STRING_RESPONSE_START,
                                                                                     "responseArrived   ");
    public static final LogEntryType responseEndLogEntryType = new ODRLogEntryType(
                                                                                   STRING_RESPONSE_END,
                                                                                   "responseDispatched");

    /**
     * Each type below pairs one of the String constants above with its label. The token is the
     * first argument and the label is the second.
     */
    public static final LogEntryType errorStatusCodeLogEntryType = new ODRLogEntryType(STRING_ERROR_STATUS_CODE,
                                                                                       "errStatusCode     ");

    public static final LogEntryType statusCodeLogEntryType = new ODRLogEntryType(STRING_STATUS_CODE,
                                                                                  "statusCode        ");

    /**
     * Shares the label "statusCode        " (10 letters plus 8 spaces) with
     * statusCodeLogEntryType, so two distinct tokens show the same text.
     */
    public static final LogEntryType cachedStatusCodeLogEntryType = new ODRLogEntryType(STRING_CACHED_STATUS_CODE,
                                                                                        "statusCode        ");

    /**
     * Unlike the padded labels around it, this one begins with a space and has no trailing
     * padding, making it 19 characters long.
     */
    public static final LogEntryType sessAffStatusCodeLogEntryType = new ODRLogEntryType(STRING_STATUS_CODE_HTTP_SESS_AFF,
                                                                                         " responseStatusCode");

    public static final LogEntryType dynacacheLogEntryType = new ODRLogEntryType(STRING_DYNACACHE,
                                                                                 "servedFromCache   ");

    public static final LogEntryType virtualHostLogEntryType = new ODRLogEntryType(
                                                                                   STRING_VIRTUAL_HOST,
                                                                                   "virtual host");
    public static final LogEntryType virtualPortLogEntryType = new ODRLogEntryType(
                                                                                   STRING_VIRTUAL_PORT,
                                                                                   "virtual port");

    public static final LogEntryType affinityClusterLogEntryType = new ODRLogEntryType(
                                                                                       STRING_AFFINITY_CLUSTER,
                                                                                       "affinity cluster");

    public static final LogEntryType ioErrorLogEntryType = new ODRLogEntryType(STRING_IO_ERROR, "IO Error");

    /**
     * Three types carry Clone ID labels: this one and cid3LogEntryType both use "Clone ID" with
     * different tokens, and cid2LogEntryType uses "Clone ID(uri)".
     */
    public static final LogEntryType cidLogEntryType = new ODRLogEntryType(STRING_CID, "Clone ID");
    public static final LogEntryType cid2LogEntryType = new ODRLogEntryType(STRING_CID2, "Clone ID(uri)");
    /**
     * Uses STRING_REAL_CLONE_ID as its token, yet its label is identical to cidLogEntryType's.
     */
    public static final LogEntryType cid3LogEntryType = new ODRLogEntryType(STRING_REAL_CLONE_ID, "Clone ID");
    public static final LogEntryType partitionIdLogEntryType = new ODRLogEntryType(STRING_PARTITION_ID,
                                                                                    "Partition ID ");
    public static final LogEntryType sessionidLogEntryType = new ODRLogEntryType(STRING_SESSIONID,
                                                                                 "Session ID");
    public static final LogEntryType affinityServerLogEntryType = new ODRLogEntryType(STRING_AFFINITY_SERVER,
                                                                                      "Affinity server");

    // request
    public static final LogEntryType reqCentricStartLogEntryType = new ODRLogEntryType(
                                                                                       STRING_REQ_CENTRIC_START,
                                                                                       "requestArrived_2   ");
    /**
     * The "_2" labels are padded to 19 characters, one wider than the 18 used by the first request
     * and response labels. responseDispatched_2 is the exception at 20 characters, because it has
     * no padding.
     */
    public static final LogEntryType reqCentricEndLogEntryType = new ODRLogEntryType(
                                                                                     STRING_REQ_CENTRIC_END,
                                                                                     "requestDispatched_2");

    // response
    public static final LogEntryType resCentricStartLogEntryType = new ODRLogEntryType(
                                                                                       STRING_RES_CENTRIC_START,
                                                                                       "responseArrived_2  ");
    public static final LogEntryType resCentricEndLogEntryType = new ODRLogEntryType(
                                                                                     STRING_RES_CENTRIC_END,
                                                                                     "responseDispatched_2");

    public static final LogEntryType uriInfoLogEntryType = new ODRLogEntryType(STRING_URIINFO,
                                                                               "URIInfo");

    /**
     * Its token "LOGENTRY" and unknownLogEntryType's "UNKNOWN" are plain upper-case words rather
     * than fragments copied from trace text. This label pads "log entry" (9 characters) with 9
     * spaces to reach 18.
     */
    public static final LogEntryType timestampedLogEntryType = new ODRLogEntryType(
                                                                                   "LOGENTRY",
                                                                                   "log entry         ");

    /**
     * IHS trace markers.
     */
    public static final String STRING_REQUEST_START_IHS = "odrHttpContextObtain";
    /**
     * IHS markers live in their own constants, separate from the proxy ones above. Only the first
     * group of them reuses the proxy labels, such as "requestArrived    " and "requestDispatched
     * ".
     */
    public static final String STRING_REQUEST_END_IHS = "ODR:INFO: route selection is";
    public static final String STRING_VIRTUAL_HOST_IHS = "matchVHost: enter - host=";
    public static final String STRING_URIINFO_IHS = "ODR:DEBUG: URIMatcherMatch: Entry. Trying to match pattern=";
    public static final String STRING_TARGETURI_IHS = "DETAIL: ws_common: websphereFindServer: ODR returned server";
    public static final String STRING_COOKIE_SESSIONID_IHS = "ODR:DEBUG: getAffinityTargetServerApplication: Found session cookie ";
    /**
     * "cloneId" has no prefix or separator. It is the token for cidLogEntryTypeIHS, labelled
     * "Clone ID" like the proxy clone-id types.
     */
    public static final String STRING_CID_IHS = "cloneId";
    public static final String STRING_AFFINITY_CLUSTER_IHS = "keeping affinity to";
    public static final String STRING_AFFINITY_BROKEN = "Affinity was broken";
    /**
     * Three IHS tokens give status information: this one, "status code " with its trailing space,
     * and "Status line". Each builds its own type, and the first two share the label "status
     * code".
     */
    public static final String STRING_STATUS_CODE_IHS = "DETAIL:    HTTP/1.1";
    public static final String STRING_ERROR_STATUS_CODE_IHS = "Error Status Code=";
    public static final String STRING_STATUS_CODE_2_IHS = "status code ";
    public static final String STRING_IHS_STATUS_LINE = "Status line";
    public static final String END_OF_CONTEXT = "odrHttpContextRelease: enter";
    /**
     * The seven upper-case error names from here down each build a type whose label begins "error
     * status code: " followed by a short description.
     */
    public static final String STRING_ERROR_CONNECT_FAILURE_IHS = "CONNECT_FAILURE";
    public static final String STRING_ERROR_REQUEST_SEND_ERROR_IHS = "REQUEST_SEND_ERROR";
    public static final String STRING_ERROR_RESPONSE_TIMEOUT_IHS = "RESPONSE_TIMEOUT";
    public static final String STRING_ERROR_RESPONSE_READ_ERROR_IHS = "RESPONSE_READ_ERROR";
    public static final String STRING_ERROR_RESPONSE_SEND_ERROR_IHS = "RESPONSE_SEND_ERROR";
    public static final String STRING_ERROR_REQUEST_SUSPENDED_ERROR_IHS = "REQUEST_SUSPENDED";
    public static final String STRING_ERROR_REQUEST_CANCELLED_ERROR_IHS = "REQUEST_CANCELLED";

    public static final LogEntryType requestStartLogEntryTypeIHS = new ODRLogEntryType(
                                                                                       STRING_REQUEST_START_IHS,
                                                                                       "requestArrived    ");
    public static final LogEntryType requestEndLogEntryTypeIHS = new ODRLogEntryType(
                                                                                     STRING_REQUEST_END_IHS,
                                                                                     "requestDispatched ");

    /**
     * The IHS response-end type uses END_OF_CONTEXT as its token. This class defines no IHS
     * response-start type, and the shared "state=" markers are the other response pair.
     */
    public static final LogEntryType responseEndLogEntryTypeIHS = new ODRLogEntryType(
                                                                                      END_OF_CONTEXT,
                                                                                      "responseDispatched");

    public static final LogEntryType virtualHostLogEntryTypeIHS = new ODRLogEntryType(
                                                                                      STRING_VIRTUAL_HOST_IHS,
                                                                                      "virtual host");

    public static final LogEntryType uriInfoLogEntryTypeIHS = new ODRLogEntryType(STRING_URIINFO_IHS,
                                                                                  "URIInfo");
    /**
     * The target-URI token and uriInfoLogEntryTypeIHS share the label "URIInfo", so both show the
     * same text.
     */
    public static final LogEntryType targetURILogEntryTypeIHS = new ODRLogEntryType(
                                                                                    STRING_TARGETURI_IHS,
                                                                                    "URIInfo");

    public static final LogEntryType cookieidLogEntryTypeIHS = new ODRLogEntryType(
                                                                                   STRING_COOKIE_SESSIONID_IHS,
                                                                                   "Session ID");
    public static final LogEntryType cidLogEntryTypeIHS = new ODRLogEntryType(STRING_CID_IHS,
                                                                              "Clone ID");
    public static final LogEntryType affinityBrokenLogEntryTypeIHS = new ODRLogEntryType(
                                                                                         STRING_AFFINITY_BROKEN,
                                                                                         "affinity broken");
    public static final LogEntryType affinityClusterLogEntryTypeIHS = new ODRLogEntryType(
                                                                                          STRING_AFFINITY_CLUSTER_IHS,
                                                                                          "affinity cluster");

    public static final LogEntryType statusCodeLogEntryTypeIHS = new ODRLogEntryType(
                                                                                     STRING_STATUS_CODE_IHS,
                                                                                     "status code");
    public static final LogEntryType errorStatusCodeLogEntryTypeIHS = new ODRLogEntryType(
                                                                                          STRING_ERROR_STATUS_CODE_IHS,
                                                                                          "error status code");

    /**
     * Same "status code" label as statusCodeLogEntryTypeIHS, but built from the token "status code
     * " with its trailing space.
     */
    public static final LogEntryType statusCode2LogEntryTypeIHS = new ODRLogEntryType(
                                                                                      STRING_STATUS_CODE_2_IHS,
                                                                                      "status code");
    public static final LogEntryType statusCodeAltLogEntryTypeIHS = new ODRLogEntryType(
                                                                                        STRING_IHS_STATUS_LINE,
                                                                                        "Status line for URI");
    /**
     * The labels in this error group have no padding, and their lengths vary with the description.
     */
    public static final LogEntryType errorConnectFailureLogEntryTypeIHS = new ODRLogEntryType(
                                                                                              STRING_ERROR_CONNECT_FAILURE_IHS,
                                                                                              "error status code: connect failure");
    public static final LogEntryType errorRequestSendErrorLogEntryTypeIHS = new ODRLogEntryType(
                                                                                                STRING_ERROR_REQUEST_SEND_ERROR_IHS,
                                                                                                "error status code: request send eror");
    public static final LogEntryType errorResponseTimeoutLogEntryTypeIHS = new ODRLogEntryType(
                                                                                               STRING_ERROR_RESPONSE_TIMEOUT_IHS,
                                                                                               "error status code: response timeout");
    public static final LogEntryType errorResponseReadErrorLogEntryTypeIHS = new ODRLogEntryType(
                                                                                                STRING_ERROR_RESPONSE_READ_ERROR_IHS,
                                                                                                "error status code: response read error");
    public static final LogEntryType errorResponseSendErrorLogEntryTypeIHS = new ODRLogEntryType(
                                                                                                 STRING_ERROR_RESPONSE_SEND_ERROR_IHS,
                                                                                                 "error status code: response send error");

    public static final LogEntryType errorRequestSuspendedErrorLogEntryTypeIHS = new ODRLogEntryType(
                                                                                                    STRING_ERROR_REQUEST_SUSPENDED_ERROR_IHS,
                                                                                                    "error status code: request suspended error");
    public static final LogEntryType errorRequestCancelledLogEntryTypeIHS = new ODRLogEntryType(
                                                                                                STRING_ERROR_REQUEST_CANCELLED_ERROR_IHS,
                                                                                                "error status code: request cancelled");

    /**
     * Shared response state markers.
     */
    public static final String STRING_RESPONSE_START_SHARED = "state=RESPONSE_ARRIVED";
    /**
     * The shared markers are state assignments rather than method or message text. Their labels
     * match the base response types: "responseArrived   " with 3 spaces and "responseDispatched"
     * with none.
     */
    public static final String STRING_RESPONSE_END_SHARED = "state=RESPONSE_SENT";

    public static final LogEntryType responseStartLogEntryTypeShared = new ODRLogEntryType(
                                                                                           STRING_RESPONSE_START_SHARED,
                                                                                           "responseArrived   ");

    public static final LogEntryType responseEndLogEntryTypeShared = new ODRLogEntryType(
                                                                                         STRING_RESPONSE_END_SHARED,
                                                                                         "responseDispatched");

    /**
     * DP trace markers.
     */
    public static final String STRING_REQUEST_START_DP = "REQUEST_ARRIVED";
    /**
     * The DP request pair reuses the same 18-character labels as the proxy and IHS request pairs.
     * Its tokens are bare upper-case state names.
     */
    public static final String STRING_REQUEST_END_DP = "REQUEST_SENT";
    public static final String STRING_URIINFO_DP = "ODRLIB: matchLongestURI:";
    public static final String STRING_ENDPOINT_DP = "ODRLIB: tsSelect:";
    /**
     * This token contains "::" and is the only one in the class written in that form.
     */
    public static final String STRING_TARGET_URI_DP = "drODR::getHttpContextTargetEndpoint";

    public static final LogEntryType requestStartLogEntryTypeDP = new ODRLogEntryType(
                                                                                      STRING_REQUEST_START_DP,
                                                                                      "requestArrived    ");
    public static final LogEntryType requestEndLogEntryTypeDP = new ODRLogEntryType(
                                                                                    STRING_REQUEST_END_DP,
                                                                                    "requestDispatched ");
    public static final LogEntryType uriInfoLogEntryTypeDP = new ODRLogEntryType(STRING_URIINFO_DP,
                                                                                 "URIInfo");
    /**
     * The two DP types from here on are named with a leading capital, unlike every other
     * LogEntryType field in this class. Code that refers to them must use these exact names.
     */
    public static final LogEntryType EndpointLogEntryTypeDP = new ODRLogEntryType(STRING_ENDPOINT_DP,
                                                                                  "EndpointInfo");
    public static final LogEntryType TargetURILogEntryTypeDP = new ODRLogEntryType(
                                                                                   STRING_TARGET_URI_DP,
                                                                                   "Target URI");

    /**
     * The label pads "unknown" with 3 spaces to 10 characters, not to the 18 used by most padded
     * labels.
     */
    public static final LogEntryType unknownLogEntryType = new ODRLogEntryType("UNKNOWN", "unknown   ");

    //
    //==============================================================================
    // Constructor
    //==============================================================================
    //

    public ODRLogEntryType(String token, String userFriendlyLabel) {
        // No checks or changes are made here, so the token and label, spaces included, are stored
        // however LogEntryType stores them. The static constants above call this constructor while
        // the class is being initialised, which works because it does nothing besides the super
        // call.
        super(token, userFriendlyLabel);
    }
}
