package com.dalleria.common.error;

public class OPResultCode {

    //FIDO Spec resultCode
    /**
     * UAF process in success
     */
    public static final short RESULT_OK                           = 1200;
    /**
     * Message accepted
     */
    public static final short ACCEPTED                            = 1202;
    /**
     * FIDO_BAD_REQUEST
     */
    public static final short BAD_REQUEST                         = 1400;
    /**
     * UAF Authentication failed
     */
    public static final short UNAUTHORIZED                        = 1401;
    /**
     * UAF Registration disabled or forbidden
     */
    public static final short FORBIDDEN                           = 1403;
    /**
     * UAF Registration not found
     */
    public static final short NOT_FOUND                           = 1404;
    /**
     * Timeout on UAF process
     */
    public static final short TIMEOUT                             = 1408;
    /**
     * Authenticator is not registered (KeyID)
     */
    public static final short UNKNOWN_KEYID                       = 1481;
    /**
     * Authenticator is not registered
     */
    public static final short UNKNOWN_AAID                        = 1480;
    /**
     * Channel Binding Refused
     */
    public static final short CHANNELBINDING_REFUSED              = 1490;
    /**
     * the request has invalid or missing parts
     */
    public static final short REQUEST_INVALID                     = 1491;
    /**
     * the authenticator signature is invalid
     */
    public static final short UNACCEPTABLE_AUTHENTICATOR          = 1492;
    /**
     * the authenticator has been reported as compromised
     */
    public static final short REVOKED_AUTHENTICATOR               = 1493;
    /**
     * the key introduced in the call is unacceptable
     */
    public static final short UNACCEPTABLE_KEY                    = 1494;
    /**
     * the required authentication algorithm is not supported
     */
    public static final short UNACCEPTABLE_ALGORITHM              = 1495;
    /**
     * the attestation type is not accepted by the server
     */
    public static final short UNACCEPTABLE_ATTESTATION            = 1496;
    /**
     * the client capabilities do not fulfill the server policy
     */
    public static final short UNACCEPTABLE_CLIENT_CAPABILITES     = 1497;
    /**
     * content is not acceptable
     */
    public static final short UNACCEPTABLE_CONTENT                = 1498;
    /**
     * Server Internal Error
     */
    public static final short INTERNAL_SERVER_ERROR               = 1500;

    //Custom Define
    //Server Warning Code
    /**
     * No service policy found.
     */
    public static final short NO_SVC_POLICY                       = 105;
    /**
     * No timeout policy found.
     */
    public static final short NO_TIMEOUT_POLICY                   = 106;
    /**
     * Can't Find proper Policy for Extension Item
     */
    public static final short NO_EXCT_POLICY                      = 107;
    /**
     * Unknown user.
     */
    public static final short UNKNOWN_USER                        = 108;

    //Server Error Code
    public static final short NO_TR_ID                            = 102;
    public static final short UNKNOWN_SITE_ID                     = 103;
    public static final short UNKNOWN_SVC_ID                      = 104;
    public static final short ALREADY_REGISTERED                  = 100;
    public static final short NOT_REGISTERED                      = 101;

    // Params Error code
    public static final short INVALID_PARAMS= 901;

    //dbError
    public static final short DB_001= 900;
    public static final short TR_TIMEOUT= 404;


    //Error Code Define
    public static final String ERROR_TAG = "Error";
    public static final short ERROR_NOFIDOCLIENT        = 6011;   // 하나라도 fidoclient 없을때
    public static final short ERROR_NORMAL_EXCEPTION    = 6039;   // 일반처리에러
    public static final short ERROR_NOPERMISSION_PHONESTATE = 6023;

    public static final short ERROR_RETURNUAFREQUEST_NULL = 6004;
    public static final short ERROR_REQ_RESPONSE_NULL     = 6005;   // UAFRequestJson처리 에러
    public static final short ERROR_RES_RESPONSE_NULL     = 6006;   // UAFRequestJson처리 에러
    public static final short ERROR_REQRESVALUE_AUTH      = 6008;   // Request결과가 정의되지 않았을때 (Auth)
    public static final short ERROR_REQRESVALUE_REG       = 6009;   // Request결과가 정의되지 않았을때(Reg)
    public static final short ERROR_REQRESVALUE_DEREG     = 6010;   // Request결과가 정의되지 않았을때(Dereg)
    public static final short ERROR_UAFREQUEST_DECODING   = 6003;   // 디코딩하지 못했을 때

    public static final short ERROR_NETWORK_STATUS_FAIL   = 6007;
    public static final short ERROR_UAFEXCEPTION          = 6013;   // UAFException

    public static final short ERROR_ACTIVITYRESULT_CANCEL = 6000;   // ActivityResult취소시

    public static final short ERROR_NO_AAIDINFO           = 6012;   // AAIDINFO가 없을때

    public static final short ERROR_VERSION_CHECK         = 6015;   // Version체크 관련
    public static final short ERROR_NOCOMPLETE            = 6014;   // FIDO서버가 완료되지 않았을 때
    public static final short ERROR_NETWORK               = 6019;   // 서버와의 네트웍 장애시

    public static final short ERROR_DATA_PARSING          = 6016;   // 데이터 파싱 에러
    public static final short ERROR_ALREADY_PROCESSING    = 6073;   // 작업 중복 요청 에러

    public static final short ERROR_TOKEN_EXCEPTION       = 6050;   // 토큰이 유효하지 않을때

    public static final short ERROR_EXCUTEJOB_FAIL        = 6017;
    public static final short ERROR_EXCUTEJOB_NULL        = 6018;

    public static final short ERROR_JSONPARAING           = 6020;   // Fido서버와의 Communication처리
    public static final short ERROR_PROTOCOL_NORECVDATA   = 6021;
    public static final short ERROR_PROTOCOL_FAIL         = 6022;
    public static final short ERROR_NAMENOTFOUNDEXCEPTION  = 6024;
    public static final short ERROR_NOTKEA                 = 6025;
    public static final short ERROR_NOTSUPPORTED           = 6026;
    public static final short ERROR_DISCOVERY_FAIL         = 6027;


    public static final short ERROR_PARAM_INVALID          = 6028;
    public static final short ERROR_AAIDLIST_NULL          = 6029;
    public static final short ERROR_INDEXOUTOFBOUNDSEXCEPTION = 6030;
    public static final short ERROR_LIB_UNBINDING             = 6031; // Unbinding error
    public static final short ERROR_LIB_HANDLERNULL           = 6032; // Handler null
    public static final short ERROR_LIB_REMOTEEXCEPTION       = 6033; // Remote exception
    public static final short ERROR_NETWORK_EXCEPTION         = 6034; // Network exception
    public static final short ERROR_SECURETOKEN_NULL          = 6035; // Secure Token Null

    public static final short ERROR_SERIALNUMBER_NULL         = 6036; // SER_NUMBER NULL

    public static final short ERROR_GETCERTINFO               = 6037; // GetCertInfo error.

    public static final short ERROR_TOKEN_CREATE_FAIL         = 6038; // Token creating error


    public static final short ERROR_SECURETOKEN_MAC           = 6040; // creating Mac error
    public static final short ERROR_TOKEN_ALREADYEXISTS      = 6041; // Token이 이미 존재함
    public static final short ERROR_TOKEN_NOTEXISTS       = 6042; // Token없음
    public static final short ERROR_TOKEN_STATUSFAIL      = 6043;
    public static final short ERROR_TOKEN_COMBINE         = 6044; // Job조합중 에러
    public static final short ERROR_NOTDEFINED_JOBTYPE        = 6045; // 정의되지 않은 JobType
    public static final short ERROR_UAFCLIENT_DISCFAIL        = 6046; // UafClient Discover 실패
    public static final short ERROR_CONNECTION_FAIL           = 6047; // ConnectionException
    public static final short ERROR_AUTHENTICATE_FAIL         = 6048; // 인증 실패.
    public static final short ERROR_EXCEEDED_DATA             = 6049; // 허용범위 크기를 넘어 섰음.


    public static final short ERROR_TOKEN_ENCDATA_NULL        = 6051;   // EncData null처리
    public static final short ERROR_TOKEN_ENCKEY_NULL         = 6052;   // EncKey null Error
    public static final short ERROR_TOKEN_LOCALTOKEN          = 6053;   // Token Local에러
    public static final short ERROR_TOKEN_SERVERTOKEN         = 6054;   // Token Server에러
    public static final short ERROR_TOKEN_NOTFOUNDAPPENDCOMMAND = 6055; // append parameter가 정의되지 않았을떄
    public static final short ERROR_TOKEN_LOCALTOKEN_NULL     = 6056;   // LocalToken에러


    public static final short ERROR_DISMATCH_PLAIN            = 6057; // plain값을 다를때..
    public static final short ERROR_LOADINGFAIL_KSLIB         = 6058;

    // CMP Error code 정의
    public static final short ERROR_CMP_EXCEPTION             = 6059;
    public static final short ERROR_CMP_PKCS8                 = 6060;
    public static final short ERROR_CMP_ISSUE                 = 6061;
    // P7Sign Error 코드 정의
    public static final short ERROR_P7SIGN_NULL               = 6062; // ReqData Null처리
    public static final short ERROR_P7SIGN_EXCEPTION          = 6063;
    public static final short ERROR_P7SIGN_RESPONSE           = 6064;
    public static final short ERROR_P7SIGN_TOKENDATA_NULL     = 6065;
    public static final short ERROR_P7SIGN_PUREKEY_NULL       = 6066;
    public static final short ERROR_P7SIGN_CERTIFICATE_NULL   = 6067;

    public static final short ERROR_REQRESVALUE_P7SIGN        = 6068;
    public static final short ERROR_P7SIGN_VIEWPLAIN          = 6069;

    // UpdateCertificate ...
    public static final short ERROR_UPDATECERT_CMP            = 6070;
    public static final short ERROR_SQLITEDB_GETFAIL          = 6071;
    public static final short ERROR_BIOTOKEN_LOCALTOKEN_NULL = 6072;
    //KeyStore
    public static final short ERROR_KEYSTORE_DECRYPTION       = 6074;
    public static final short ERROR_KEYSTORE_ENCRYPTION       = 6075;
    public static final short ERROR_KEYSTORE_DELETE           = 6076;
    public static final short ERROR_KEYSTORE_GETPRIKEY        = 6077; // Private키 가져오다 에러
    public static final short ERROR_KEYSTORE_GETPUBKEY        = 6078; // Public키 가져오다 에러
    public static final short ERROR_TRANSACTION_NULL          = 6079; // Transaction Content가 없을때
    public static final short ERROR_NOTDEFINE_CACODE          = 6080;
    public static final short ERROR_PLAIN_NULL                = 6081;
    public static final short ERROR_ALLOWEDLIST_NULL          = 6082;
    // pdfSign Error 코드 정의
    public static final short ERROR_PDFSIGN_NULL               = 6083;
    public static final short ERROR_PDFSIGN_TOKENDATA_NULL    = 6084;
    public static final short ERROR_PDFSIGN_PUREKEY_NULL      = 6085;
    public static final short ERROR_PDFSIGN_CERTIFICATE_NULL  = 6086;
    public static final short ERROR_NOTFOUND_AUTHINFO = 6087;
    public static final short ERROR_NOTFOUND_OID = 6088;
    public static final short ERROR_PUBKEY_NULL = 6089;
    public static final short ERROR_ISSUEINFO_NULL = 6090;
    public static final short ERROR_MISSMATCH_ISSUTYPE = 6091;
    public static final short ERROR_ISSUED_CERTIFICATE_NULL = 6092; //  issueCertificate null이였다

    //AES ERROR
    public static final short ERROR_AES_DECRYPTION = 6093;
    public static final short ERROR_AES_ENCRYPTION = 6094;
    public static final short ERROR_UNSUPPORTEDENCODING = 6095;

    public static final short ERROR_PUBKEY_PUREKEYPARSING = 6096;  //public의 PureKey를 얻지 못했을때

    public static final short ERROR_DISALLOWED_ISSUEPRICERT = 6097;  //AAID의 issueType이 pricert일때

    public static final short ERROR_SIGNDATA_NULL = 6098;  // 서명 데이터가 없을때

    public static final short ERROR_ADDITIONALINFO_NULL = 6099;   // Private Certificate관련 additionalInfo가 없을때

    public static final short ERROR_APPID_NULL = 6100;     //App Id가 없을때
    public static final short ERROR_ASMTOKEN_NULL = 6101; //Token이 없을때
    public static final short ERROR_PERSONAID_NULL = 6102; //PersonaID가 없을때
    public static final short ERROR_CALLERID_NULL  = 6103;  //CallerID가 없을때

    public static final short ERROR_UPDATE_CERTIFICATE_NULL = 6104; // updateCertificate Null 일때

    public static final short ERROR_CONTEXT_NULL = 6105; // Context가 Null일때
}
