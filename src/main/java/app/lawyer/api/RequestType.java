/*
 * Names each kind of API call. BaseRequest.send stores the value a subclass passes in requestType,
 * so a ResponseListener that serves several requests can branch on request.requestType. A constant
 * carries no path, parameters or code of its own. The path string is passed separately to request
 * or send, so only the calling subclass pairs a constant with its server method. The constants are
 * grouped by feature area under the existing headings.
 */
package app.lawyer.api;

public enum RequestType {
    /**
     * 请求
     */
     Request_Test,
     Request_WorkStation_Menus,


    //登录
     Request_UserAuth_SendVerifyCode,
     /**
      * Exemption from the token-invalid logout in BaseRequest.onSuccess depends on the path
      * starting with userauth, not on which of these constants is used.
      */
     Request_UserAuth_Login,
     Request_Auth_Login_Wechat,
     Request_Auth_Bind_Wechat,
     Request_UserAuth_Regist,
     Request_UserAuth_ChangePassword,
     Request_UserAuth_ResetPassword,
     Request_UserAuth_BindPushToken,
     Request_UserAuth_UNBindPushToken,
     Request_UserAuth_BindPhone,

    //个人中心
     Request_UserCenter_Profile,
     Request_UserCenter_License,
     Request_UserCenter_LawOffice,
     Request_UserCenter_SaveLicense,
     Request_UserCenter_SaveProfile,

    //准入机构
     Request_Location_List,
     Request_LawOffice_List,
     Request_LawOffice_Add,
     Request_LawOffice_Bind,
     Request_LawOffice_Status,
     Request_LawOffice_Search,

    //服务管理
     Request_Village_List,
     Request_Village_Record,
     Request_Village_Record_Content,
     Request_Village_Task_Type_List,
     Request_Village_Task_List,
     Request_Village_Menu,
     Request_Village_WorkList,
     Request_Village_WorkFormTemplate,
     Request_Village_SubmitWorkForm,

    //用印管理
     Request_Document_Menu,
     Request_Document_List,
     Request_Document_File_List,
     Request_Document_Url,

    //客户管理
     Request_Customer_Menus,
     Request_Customer_List,
     Request_Customer_Renew,
     Request_Customer_Search,

    //案件管理
     Request_Case_Count,
     Request_Case_Menu,
     Request_Case_List,
     Request_Case_Filtrate,
     Request_Case_Detail,
     Request_Case_Document_List,
     Request_Case_Withdraw_Style,
     Request_Case_Withdraw_Flow,
     Request_Case_Withdraw_Submit,
     Request_Case_Close_Template,
     Request_Case_Close_Flow_And_Deal_Result,
     Request_Case_Close_Submit,
     Request_Case_Cancel_Close_Template,
     Request_Case_Cancel_Close_Submit,
     Request_Case_ChangeLevelInfo,
     Request_Case_ChangeSubmit,

    //案件登记
     Request_Case_Types,
     Request_Case_CheckIn,
     Request_Case_SubmitCheckIn,
     Request_Case_CustomerMenu,
     Request_Case_Customer,
     Request_Case_LawyerMenu,
     Request_Case_Lawyer,
     Request_Case_Cause,
     Request_Case_CheckInFee,
     Request_Case_IsRemission,
     Request_Case_CheckInSubmit,
     Request_Case_CheckInDraft,
     Request_Case_ConflictOfInterest,
     Request_Case_ConflictParam,
     Request_Case_SearchCustomer,
     Request_Case_SearchLawyer,
     Request_Case_CheckInList,
     Request_Case_LevelInfo,
     Request_Case_ChangeFeeTemplate,

    //案件审核
     Request_Review_List,
     Request_Review_Types,
     Request_Review_Flow,
     Request_Review_Detail,
     Request_Submit_Review,
     Request_Check_Review_Valid,
     Request_Review_Old_Case_Detail,
     Request_Review_ConflictOfInterest,
     Request_Review_Delete,
     Request_Review_Report,

    //消息列表
     Request_Message_List,
     Request_Message_Detail,
     Request_Delete_Message,

    //保存消息模板
     Request_Add_Message_Template,
    //保存消息
     Request_Save_Message,

    //分所迁移
     Request_SubLawOffice_List,
     Request_SubLawOffice_Change,
     Request_SubLawOffice_Back,

    //律所咨询
     Request_Consult_List,
     Request_Consult_Message_List,
     Request_Consult_Reply,
     Request_Consult_Message_Tag,

    //预约列表
     Request_Booking_List,
     Request_Booking_Detail,
     Request_Accept_Booking,
     Request_Reject_Booking,

    //报价模板
     Request_Calc_Template,
     Request_Calc_Result,

    //地图
     Request_Map_AmapKey,

    //上传附件
     Request_Upload,

    //检查是否需要强制更新
     Request_Is_Force_Update,

    //自定义页面请求
     Request_Custom,
     Request_Custom_Request,
     Request_Custom_Submit,

}
