/*
 * Builds the server addresses the app calls: fixed base strings, plus static methods that append a
 * path and query values to BASE_URL by plain concatenation. Arguments go into the query unencoded,
 * so callers must pass values that need no escaping. A null String argument appears in the query
 * as the text null.
 */
package com.cn.cymetra.nursdapp.net;

public class ServiceUrl {


    /**
     * Host only, with no scheme, unlike the three http bases below.
     */
    static public final  String BASE_URL1="203.0.113.10";

    static public final  String BASE_URL="http://203.0.113.10";

    /**
     * Base that CarerProtocl and ChaperoneProtocl prefix to their paths.
     */
    static public final  String BASE_URL_CHAPER="http://203.0.113.10/hs-interface";

    static public final  String BASE_URL_certificate="http://203.0.113.10/hs-web";

    /**
     * Not final, unlike the bases above, so code may reassign it; its query fixes the page at 1.
     */
    static public String hospitalList="http://203.0.113.10/wit120/index.php/App/Hospital/hospitalList.html?currentPage=1";
    /**
     * The hospital id is fixed at 1 and only the page varies, e.g. page 3 gives
     * ...mainDoctorList.html?currentPage=3&hid=1.
     */
    public static String getPhysicianUrl(int page){
        String url= BASE_URL +"/wit120/index.php/App/Doctor/mainDoctorList.html?currentPage="+page+"&hid=1";
        return url;
    }

    public static String getRecordListUrl(String uid,int page){
        String url=BASE_URL+"/wit120/index.php/App/Hospitalization/hospitalizationList.html?uid="+uid+"&currentPage="+page;
        return url;
    }

    public static  String getInhospitalAdviseList(String relation_id,int page){
        String url=BASE_URL+"/wit120/index.php/App/Hospitalization/advice.html?relation_id="+relation_id+"&currentPage="+page ;
        return url;
    }
    public static  String getLineData(String pid,String inid){
        String url=BASE_URL+"/wit120-app-interface/Patient/PatientCost/costByMonth.html?pid="+pid+"&inid="+inid;
        return url;
    }
    public static String getCostDataInHosptial(String relation_id,int page){
        String url=BASE_URL+"/wit120/index.php/App/Hospitalization/cost.html?relation_id="+relation_id+"&currentPage="+page;
        return url;
    }

    public static String getExtendsAdvicesListUrl(String uid,int page){
        String url=BASE_URL+"/wit120/index.php/App/Consult/consultList.html?uid="+uid+"&currentPage="+page;
        return url;
    }

    /**
     * Always page 1 of the doctor list for the given hospital id.
     */
    public static String getDoctorList(int hid){
        String url=BASE_URL+"/wit120/index.php/App/Doctor/mainDoctorList.html?currentPage=1&hid="+hid;
        return url;
    }

    public static String getNewAdvice(){
        String url=BASE_URL+"/wit120-app-interface/Patient/PatientExtendeAdvice/addPatientExtendedAdvice.html";
        return url;
    }

    public static String getDiaryList(String uid,int page){
        String url=BASE_URL+"/wit120/index.php/App/Dosediary/dosecareList.html?uid="+uid+"&currentPage="+page;
        return url;
    }
    /**
     * The query carries only reminderID and status, e.g. ("u","42",1) ends in
     * dosecareStatus.html?id=42&status=1.
     */
    public static String sendDiaryStatus(String uid,String reminderID,int status){
        String url=BASE_URL+"/wit120/index.php/App/Dosediary/dosecareStatus.html?id="+reminderID+"&status="+status;
        return url;
    }

    public static String getCheckDetailUrl(String relation_id,int page){
        String url=BASE_URL+"/wit120/index.php/App/Hospitalization/check.html?relation_id="+relation_id+"&currentPage="+page;
        return url;
    }

}
