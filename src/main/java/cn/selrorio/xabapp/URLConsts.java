/*
 * Server endpoint constants: SERVER is resolved once when the class loads, and BASE appends the
 * app-controller path to it. Each URL_SUB_ constant appends a controller and action to BASE,
 * grouped below by controller. Activities build requests by appending query strings, as
 * LoginActivity and ResetPwdActivity do with HttpConnection.get.
 */
package cn.selrorio.xabapp;

/**
 * 服务器接口地址。服务器的地址取自系统属性 xab.server（默认为本机）。
 */
public class URLConsts {

    /**
     * Read at class initialization only; setting the property after URLConsts is first touched has
     * no effect on any constant here.
     */
    public static final String SERVER = System.getProperty("xab.server", "http://127.0.0.1:8082");

    /**
     * Ends with a slash, so every path appended below starts without one.
     */
    public static final String BASE = SERVER + "/xab/xab/appcontrollers/";

    /**
     * UserController actions; login and resetPassword are called with GET query parameters by
     * LoginActivity and ResetPwdActivity.
     */
    public static final String URL_SUB_USERLOGIN = BASE + "UserController/login.vot";
    public static final String URL_SUB_USERLOGOUT = BASE + "UserController/logout.vot";
    public static final String URL_SUB_GETUSERINFO = BASE + "UserController/getUserInfo.vot";
    public static final String URL_SUB_UPUSERINFO = BASE + "UserController/upUserInfo.vot";
    public static final String URL_SUB_CHANGEPASSWORD = BASE + "UserController/changePassword.vot";
    public static final String URL_SUB_RESETPASSWORD = BASE + "UserController/resetPassword.vot";
    public static final String URL_SUB_FEEDBACK = BASE + "UserController/feedback.vot";
    public static final String URL_SUB_GETUSERNAME = BASE + "UserController/getUserName.vot";
    /**
     * Ends in a slash with no .vot action, so callers append the rest of the path to this prefix.
     */
    public static final String URL_SUB_DOWNLOADPROFILEPHOTO = BASE + "UserController/photo/";
    /**
     * SchoolController actions; all share one controller prefix, so moving the controller means
     * editing each line.
     */
    public static final String URL_SUB_GETSCHOOLLIST = BASE + "SchoolController/getSchoolList.vot";
    public static final String URL_SUB_GETCLASSLIST = BASE + "SchoolController/getClassList.vot";
    public static final String URL_SUB_GETCLASS = BASE + "SchoolController/getClass.vot";
    public static final String URL_SUB_GETNOWCLASSLIST = BASE + "SchoolController/getNowClassList.vot";
    /**
     * VersionController actions; the second points at the APK file itself rather than at a .vot
     * action.
     */
    public static final String URL_SUB_CHECKNEWVERSION = BASE + "VersionController/checkNewVersion.vot";
    public static final String URL_SUB_GETXUEANBAOAPK = BASE + "VersionController/xab.apk";
    /**
     * NewsController action.
     */
    public static final String URL_SUB_GETNEWS = BASE + "NewsController/getNews.vot";
    /**
     * CourseController actions.
     */
    public static final String URL_SUB_GETCOURSES = BASE + "CourseController/getCourses.vot";
    public static final String URL_SUB_GETMINICLASS = BASE + "CourseController/getMiniClass.vot";
    public static final String URL_SUB_SEARCHCLASS = BASE + "CourseController/searchClass.vot";
    public static final String URL_SUB_SUBMITPLAYS = BASE + "CourseController/submitPlays.vot";
    /**
     * CampusController actions.
     */
    public static final String URL_SUB_MESSAGENUM = BASE + "CampusController/messageNum.vot";
    public static final String URL_SUB_GETONE = BASE + "CampusController/getOne.vot";
    public static final String URL_SUB_CALLPOLICE = BASE + "CampusController/callPolice.vot";
    public static final String URL_SUB_JIECHUBAOJING = BASE + "CampusController/jiechuBaojing.vot";
    public static final String URL_SUB_CHELIANGCHURU = BASE + "CampusController/cheliangChuru.vot";
    public static final String URL_SUB_CHELIANGCHURUINFO = BASE + "CampusController/cheliangChuruInfo.vot";
    /**
     * NoticeController actions.
     */
    public static final String URL_SUB_GETMESSAGELIST = BASE + "NoticeController/getMessageList.vot";
    public static final String URL_SUB_GETNOTICEANDINFO = BASE + "NoticeController/getNoticeAndInfo.vot";
    public static final String URL_SUB_GETTEACHERPUBLIC = BASE + "NoticeController/getTeacherPublic.vot";
    public static final String URL_SUB_GETPARENTPUBLIC = BASE + "NoticeController/getParentPublic.vot";
    public static final String URL_SUB_ADDTEACHERPUBLIC = BASE + "NoticeController/addTeacherPublic.vot";
    public static final String URL_SUB_GETMYHOMEWORK = BASE + "NoticeController/getMyHomework.vot";
    public static final String URL_SUB_UPLOADPICTURE = BASE + "NoticeController/uploadPicture.vot";
    /**
     * CameraController actions.
     */
    public static final String URL_SUB_GETCAMERALIST = BASE + "CameraController/getCameraList.vot";
    public static final String URL_SUB_GETSDKACCOUNTINFO = BASE + "CameraController/getSdkAccountInfo.vot";
    public static final String URL_SUB_UPDATEHMTIMES = BASE + "CameraController/updateHmTimes.vot";
    public static final String URL_SUB_TONGJILIULIANG = BASE + "CameraController/tongjiLiuliang.vot";
    /**
     * CameraOrderController actions.
     */
    public static final String URL_SUB_GETORDER = BASE + "CameraOrderController/getOrder.vot";
    public static final String URL_SUB_SUBMITORDER = BASE + "CameraOrderController/submitOrder.vot";
    public static final String URL_SUB_SUMBITORDER = BASE + "CameraOrderController/sumbitOrder.vot";
    public static final String URL_SUB_CANCLEORDER = BASE + "CameraOrderController/cancleOrder.vot";
    public static final String URL_SUB_GETORDERTIME = BASE + "CameraOrderController/getOrderTime.vot";
    public static final String URL_SUB_PAYORDER = BASE + "CameraOrderController/payOrder.vot";
}
