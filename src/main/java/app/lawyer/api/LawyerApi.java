/*
 * Wraps each server call of the lawyer app in a method that builds a String-keyed parameter map
 * and passes it, with an endpoint path and a RequestType tag, to the inherited request method (or
 * to send for the file upload). No method returns a result; the RequestType value is what tells
 * the responses apart, and some tags are shared by more than one endpoint. Paged lists send
 * currentPage with a page size of 20, mostly as strings. Several methods write into a map supplied
 * by the caller, so that map is changed in place and must be mutable.
 */
package app.lawyer.api;

import android.content.Context;

import com.renrerex.lawyerestation.dto.CaseWithdrawFlowVo;
import com.renrerex.lawyerestation.dto.CaseWithdrawStyleVo;
import com.renrerex.lawyerestation.dto.DistrictInfoVo;
import com.renrerex.lawyerestation.dto.ReviewFlowVo;
import com.renrerex.lawyerestation.enums.CaseType;
import com.renrerex.lawyerestation.enums.ConsultBookingType;
import com.renrerex.lawyerestation.enums.ConsultType;
import com.renrerex.lawyerestation.enums.CustomerType;
import com.renrerex.lawyerestation.enums.MessageType;
import com.renrerex.lawyerestation.enums.VerifyCodeType;
import com.renrerex.lawyerestation.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * APP主要业务接口
 */
public class LawyerApi extends BaseRequest {
	/**
	 * Stores the given Context in the context field inherited from BaseRequest and does nothing
	 * else, so every method below works through that inherited state.
	 */
	public LawyerApi(Context pContext) {
		context = pContext;
	}

	/**
	 * 发送手机验证码
	 * 
	 * @param mobile
	 *            手机号码
	 * @param type
	 *            验证码类型
	 */
	public void sendVerifyCode(final String mobile, final VerifyCodeType type) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("mobile", mobile);
		// The enum's getType() code is sent, not the enum itself; a null type throws
		// NullPointerException here, before any request is made.
		params.put("type", type.getType());
		request("userauth/sendverifycode", params, RequestType.Request_UserAuth_SendVerifyCode);
	}

	/**
	 * 注册
	 * 
	 * @param userName
	 *            用户名
	 * @param password
	 *            密码
	 * @param mobile
	 *            手机号码
	 * @param verifyCode
	 *            验证码
	 */
	public void register(final String userName, final String password, final String mobile,
			final String verifyCode) {
		// All four values are put even when null, since HashMap accepts null values; nothing is
		// checked or trimmed before the request.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userName", userName);
		params.put("password", password);
		params.put("mobile", mobile);
		params.put("verifyCode", verifyCode);
		request("userauth/regist", params, RequestType.Request_UserAuth_Regist);
	}

	/**
	 * 登录
	 * 
	 * @param username
	 *            用户名
	 * @param password
	 *            密码
	 * @param verifyCode
	 *            验证码
	 */
	public void login(final String username, final String password,
					  final String verifyCode) {
		// The key is username in lower case, while register sends userName, so the two parameter
		// maps are not interchangeable when either endpoint is edited.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("username", username);
		params.put("password", password);
		params.put("verifyCode", verifyCode);
		request("userauth/login", params, RequestType.Request_UserAuth_Login);
	}

	/**
	 * 微信登录
	 *
	 * @param wxOpenId
	 *            微信openId
	 * @param wxUnionId
	 *            微信unionId
	 */
	public void loginByWechat(final String wxOpenId, final String wxUnionId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("wxOpenId", wxOpenId);
		params.put("wxUnionId", wxUnionId);
		// Uses Request_Auth_Login_Wechat rather than Request_UserAuth_Login, so WeChat login
		// results arrive under a tag separate from the password login.
		request("userauth/loginbywechat", params, RequestType.Request_Auth_Login_Wechat);
	}

	/**
	 * 老平台登录
	 *
	 * @param tenantId 租户id
	 * @param tenantName 租户名称
	 * @param username
	 *            用户名
	 * @param password
	 *            密码
	 */
	public void oldSystemLogin(final String tenantId, final String tenantName, final String username, final String password) {
		// Sends tenant id and name with the credentials; the endpoint path differs from login but
		// the tag does not.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("tenantId", tenantId);
		params.put("tenantName", tenantName);
		params.put("username", username);
		params.put("password", password);
		// Reuses Request_UserAuth_Login, so anything keyed on that tag receives the result of this
		// call and of login alike; giving this call its own tag would split the two.
		request("userauth/oldsystemlogin", params, RequestType.Request_UserAuth_Login);
	}

	/**
	 * 绑定手机号码
	 * 
	 * @param mobile
	 *            手机号码
	 * @param verifyCode
	 *            验证码
	 */
	public void bindMobile(final String mobile, final String verifyCode) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("mobile", mobile);
		params.put("verifyCode", verifyCode);
		request("userauth/bindmobile", params, RequestType.Request_UserAuth_BindPhone);
	}

	/**
	 * 绑定微信
	 */
	public void bindWechat(final String mobile, final String verifyCode, final String wxOpenId, final String wxUnionId) {
		// The mobile number and its verification code travel together with both WeChat ids in one
		// call.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("mobile", mobile);
		params.put("verifyCode", verifyCode);
		params.put("wxOpenId", wxOpenId);
		params.put("wxUnionId", wxUnionId);
		request("userauth/bindwechat", params, RequestType.Request_Auth_Bind_Wechat);
	}

	/**
	 * 绑定推送id
	 * 
	 * @param regId
	 *            推送id
	 */
	public void bindPushToken(final String regId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("regId", regId);
		// The client value is the fixed string androidjg; unbindPushToken sends only regId and no
		// client.
		params.put("client", "androidjg");
		request("userauth/bindregid", params, RequestType.Request_UserAuth_BindPushToken);
	}

	/**
	 * 取消绑定推送
	 * 
	 * @param regId
	 *            推送id
	 */
	public void unbindPushToken(final String regId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("regId", regId);
		request("userauth/unbindregid", params, RequestType.Request_UserAuth_UNBindPushToken);
	}

	/**
	 * 修改密码
	 * 
	 * @param oldPassword
	 *            旧密码
	 * @param newPassword
	 *            新密码
	 */
	public void changePassword(final String oldPassword,
			final String newPassword) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("oldPassword", oldPassword);
		params.put("newPassword", newPassword);
		request("userauth/repasswordbyoldpassword", params, RequestType.Request_UserAuth_ChangePassword);
	}

	/**
	 * 切换到分所
	 * 
	 * @param officeId
	 *            分所的id
	 */
	public void changeBranchOffice(final String officeId) {
		// The chosen branch office id is the only parameter; backToHeadOffice below undoes the
		// switch with its own endpoint and tag.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("officeId", officeId);
		request("userauth/cutoverbranchoffice", params, RequestType.Request_SubLawOffice_Change);
	}

	/**
	 * 切换回总所
	 */
	public void backToHeadOffice() {
		// An empty map is passed here, while loadBranchOffices passes null; the two forms are kept
		// as written because how request treats null is decided in the base class.
		request("userauth/cutoverheadoffice", new HashMap<String, Object>(), RequestType.Request_SubLawOffice_Back);
	}

	/**
	 * 获取分所列表
	 */
	public void loadBranchOffices() {
		request("userauth/branchofficelist", null, RequestType.Request_SubLawOffice_List);
	}

	/**
	 * 重置密码
	 * 
	 * @param mobile
	 *            手机
	 * @param newPassword
	 *            新密码
	 * @param verifyCode
	 *            验证码
	 */
	public void resetPassword(final String mobile, final String verifyCode,
			final String newPassword) {
		// Argument order is mobile, verifyCode, newPassword, unlike the order of the doc comment
		// above; the new password goes out under the key password.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("mobile", mobile);
		params.put("verifyCode", verifyCode);
		params.put("password", newPassword);
		request("userauth/resetpassword", params, RequestType.Request_UserAuth_ResetPassword);
	}

	/**
	 * 获取账户信息
	 */
	public void loadAccountInfo() {
		request("usercenter/accountinfo", new HashMap<String, Object>(), RequestType.Request_UserCenter_Profile);
	}

	/**
	 * 获取律所信息
	 */
	public void loadLawOfficeInfo() {
		request("usercenter/officeinfo", new HashMap<String, Object>(), RequestType.Request_UserCenter_LawOffice);
	}

	/**
	 * 获取执业证信息
	 */
	public void loadLicenseInfo() {
		request("usercenter/licenseinfo", new HashMap<String, Object>(), RequestType.Request_UserCenter_License);
	}

	/**
	 * 保存个人信息
	 * 
	 * @param params
	 *            个人信息
	 */
	public void saveUserProfile(final Map<String, Object> params) {
		// The caller's map is passed straight through, so it must already hold every profile field
		// under the keys the endpoint expects.
		request("usercenter/saveuserinfo", params, RequestType.Request_UserCenter_SaveProfile);
	}

	/**
	 * 获取工作台菜单
	 * 
	 * @param allows
	 *            权限
	 */
	public void loadWorkStationMenus(String allows) {
		// The allows string is sent unchanged as the only parameter.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("allows", allows);
		request("workstation/getroles", params, RequestType.Request_WorkStation_Menus);
	}

	/**
	 * 案件数量
	 */
	public void loadCaseCount() {
		request("casehandling/casecount", new HashMap<String, Object>(), RequestType.Request_Case_Count);
	}

	/**
	 * 案件菜单
	 */
	public void loadCaseMenu() {
		request("casehandling/casemenu", new HashMap<String, Object>(), RequestType.Request_Case_Menu);
	}

	/**
	 * 案件列表
	 * 
	 * @param caseStatus
	 *            案件状态
	 * @param caseMenuId
	 *            案件菜单id
	 * @param pageIndex
	 *            页码
	 */
	public void loadCaseList(CaseType caseStatus, int caseMenuId, int pageIndex) {
		Map<String, Object> params = new HashMap<String, Object>();
		// For CaseType.ALL no statusId key is added at all; any other status sends its getType()
		// code. Example: ALL, menu 3, page 2 gives {type=3, pageSize="20", currentPage="2"}.
		if (caseStatus != CaseType.ALL)
			params.put("statusId", caseStatus.getType());
		params.put("type", caseMenuId);
		params.put("pageSize", "20");
		// Concatenating with an empty string turns the page number into text, so page 2 is sent as
		// "2".
		params.put("currentPage", "" + pageIndex);
		request("casehandling/caselist", params, RequestType.Request_Case_List);
	}

	/**
	 * @param caseListInto 案件列表筛选
	 * @param caseMenuId   案件菜单id
	 * @param pageIndex    页码
	 */
	public void loadCaseListInto(final Map<String,Object> caseListInto, int caseMenuId, final int pageIndex){
		// Writes into the caller's filter map, overwriting any type, pageSize or currentPage
		// already there; the map must be non-null and mutable, and a caller reusing it for the
		// next page simply gets these three keys replaced.
		caseListInto.put("type",caseMenuId);
		caseListInto.put("pageSize", "20");
		caseListInto.put("currentPage", "" + pageIndex);

		// Same endpoint and tag as loadCaseList, so the filtered and unfiltered lists arrive
		// through the same handler.
		request("casehandling/caselist",caseListInto,RequestType.Request_Case_List);
	}

	/**
	 * 获取案件筛选条件
	 */
	public void loadCaseFilters() {
		request("casehandling/casefindfilter", new HashMap<String, Object>(), RequestType.Request_Case_Filtrate);
	}

	/**
	 * 案件信息
	 * 
	 * @param caseId
	 *            案件id
	 */
	public void loadCaseDetail(final Long caseId) {
		Map<String, Object> params = new HashMap<String, Object>();
		// The Long is stored boxed, not converted to text; a null caseId is stored as a null
		// value.
		params.put("caseId", caseId);
		request("casehandling/caseinfo", params, RequestType.Request_Case_Detail);
	}

	/**
	 * 案件文件列表
	 * 
	 * @param infoId
	 *            案件id
	 */
	public void loadCaseDocuments(final long infoId) {
		Map<String, Object> params = new HashMap<String, Object>();
		// The primitive long is autoboxed to Long when put into the map.
		params.put("infoId", infoId);
		request("casehandling/casefilelist", params, RequestType.Request_Case_Document_List);
	}

	/**
	 * 获取利冲查询的备选项列表
	 * 
	 * @param caseId
	 *            案件id
	 */
	public void loadCaseConflictParams(String caseId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("caseId", caseId);
		request("customer/caseconfilcts", params, RequestType.Request_Case_ConflictParam);
	}

	/**
	 * 自适应冲突检查
	 *
	 * @param conflictParam
	 *            相关数据
	 */
	public void checkCaseConflict(final String conflictParam) {
		Map<String, Object> params = new HashMap<String, Object>();
		// The key is spelled confilctParam; checkReviewConflict uses the same spelling, so
		// renaming the key in one place changes what that endpoint receives.
		params.put("confilctParam", conflictParam);
		// This path begins with casehanding, while others in this class begin with casehandling;
		// both prefixes are in use, so copy the exact string when adding a call.
		request("casehanding/autocheck", params, RequestType.Request_Case_ConflictOfInterest);
	}

	/**
	 * 检查案件是否减免
	 */
	public void checkCaseRemission(final Map<String, Object> params) {
		// The caller's map is sent unchanged; nothing is added to it.
		request("casehanding/isreliefslow", params, RequestType.Request_Case_IsRemission);
	}

	/**
	 * 撤回结案
	 */
	public void revokeCase(Map<String, Object> params) {
		// Results come back under Request_Case_Cancel_Close_Submit, paired with
		// revokeCaseTemplate, which loads the form for the same action.
		request("casehandling/revokecase", params, RequestType.Request_Case_Cancel_Close_Submit);
	}

	/**
	 * 审批类别列表
	 */
	public void loadReviewTypes() {
		request("flow/flowcategorylist", new HashMap<String, Object>(), RequestType.Request_Review_Types);
	}


	/**
	 * 案件类型
	 */
	public void loadCaseTypes() {
		request("casehandling/firstcasetemplate", new HashMap<String, Object>(), RequestType.Request_Case_Types);
	}

	/**
	 * 案由
	 *
	 * @param caseTypeId
	 *            案件类型id
	 */
	public void loadCauseOfActions(final int caseTypeId) {
		Map<String, Object> params = new HashMap<String, Object>();
		// The int case type id is sent as text, so 12 becomes "12".
		params.put("caseTypeId", "" + caseTypeId);
		request("casehandling/causeofaction", params, RequestType.Request_Case_Cause);
	}

	/**
	 * 案件收案模板
	 *
	 * @param caseTypeId
	 *            案件类型id
	 * @param levelParam
	 *            审级参数
	 * @param caseId
	 *            案件id
	 * @param preData
	 *            已填数据，为空时传"{}"
	 */
	public void loadCaseCheckInTemplate(final String caseTypeId,
										final String levelParam, final String caseId,
										final String preData) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("caseTypeId", caseTypeId);
		params.put("levelParam", levelParam);
		params.put("caseId", caseId);
		// A null preData becomes the text {}, an empty JSON object, as the doc comment asks; the
		// other three values go out as given, null included.
		params.put("preData", preData == null ? "{}" : preData);
		request("casehandling/secondcasetemplate", params, RequestType.Request_Case_CheckIn);
	}

	/**
	 * 案件收费办案费
	 *
	 * @param caseTypeId
	 *            案件类型id
	 * @param causeOfActionId
	 *            案由id
	 * @param lawyerJson
	 *            承办律师list json
	 * @param levelOfTrialId
	 *            审级Id
	 * @param levelOfTrialName
	 *            审级名称
	 */
	public void loadCaseCheckInFee(final String caseTypeId, final String lawyerJson,
			final String levelOfTrialId, final String levelOfTrialName,
			final String caseId,
			final String causeOfActionId) {
		// The argument order differs from the doc comment: caseId comes fifth and causeOfActionId
		// last. A null causeOfActionId is sent as an empty string, so that key is always present.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("caseTypeId", caseTypeId);
		params.put("lawyerJson", lawyerJson);
		params.put("levelOfTrialId", levelOfTrialId);
		params.put("levelOfTrialName", levelOfTrialName);
		params.put("caseId", caseId);
		params.put("causeOfActionId", causeOfActionId == null ? "" : causeOfActionId);
		request("casehanding/thirdcasemsg", params, RequestType.Request_Case_CheckInFee);
	}

	/**
	 * 案件收案草稿
	 */
	public void saveCaseDraft(Map<String, Object> params) {
		// These three puts overwrite option, statusId and statusName in the caller's map with
		// fixed draft values. The endpoint is the same one submitCaseCheckIn uses, which adds no
		// such keys, so these keys and the tag are what set a draft apart.
		params.put("option", "保存草稿");
		params.put("statusId", "9");
		params.put("statusName", "草稿");
		request("casehanding/caseadd", params, RequestType.Request_Case_CheckInDraft);
	}

	/**
	 * 获取收案列表
	 * 
	 * @param pageIndex
	 *            页码
	 */
	public void loadCaseCheckInList(int pageIndex) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("pageSize", "20");
		params.put("currentPage", "" + pageIndex);
		request("casehanding/receivelist", params, RequestType.Request_Case_CheckInList);
	}

	/**
	 * 获取案件承办律师的信息
	 *
	 * @param style
	 *            承办 协办 审批
	 * @param roleType
	 *            角色类型
	 */
	public void loadCaseLawyers(int style, int roleType, RequestType request) {
		// The caller picks the RequestType, so one endpoint can feed several screens; style and
		// roleType are sent as text.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("style", "" + style);
		params.put("roleType", "" + roleType);
		request("casehandling/caselawyer", params, request);
	}

	/**
	 * 获取案件利冲客户的信息
	 * 
	 * @param style
	 *            当事人类别
	 * @param typeId
	 *            类型id
	 * @param infoId
	 *            案件类型id，大于0时才传
	 */
	public void loadCaseCustomers(int style, int typeId, int infoId,
			RequestType request) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("style", "" + style);
		params.put("typeId", "" + typeId);
		// Only a positive infoId is sent, and it goes out under the key caseTypeId. Example:
		// infoId 0 leaves the key out, infoId 5 adds caseTypeId="5".
		if (infoId > 0) {
			params.put("caseTypeId", "" + infoId);
		}
		request("casehandling/casecustomer", params, request);
	}

	/**
	 * 获取案件级别
	 *
	 * @param caseId
	 *            案件id
	 * @param categoryId
	 *            案件类型id
	 */
	public void loadCaseLevelInfo(String caseId, String categoryId) {
		// Both ids are sent as strings exactly as given.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("caseId", caseId);
		params.put("categoryId", categoryId);
		request("casehanding/getlevelmsg", params, RequestType.Request_Case_LevelInfo);
	}

	/**
	 * 查询客户信息
	 * 
	 * @param query
	 *            关键字
	 * @param typeId
	 *            类型
	 */
	public void searchCustomer(String query, String typeId) {
		// The search text goes under the key name, next to the type id.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("name", query);
		params.put("typeId", typeId);
		request("customer/searchcustomer", params, RequestType.Request_Case_SearchCustomer);
	}

	/**
	 * 查询受托人
	 * 
	 * @param query
	 *            关键字
	 */
	public void searchLawyerCustomers(String query) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("name", query);
		request("customer/searchlawyer", params, RequestType.Request_Case_SearchLawyer);
	}

	/**
	 * 提交收案信息
	 * 
	 * @param params
	 *            案件信息
	 */
	public void submitCaseCheckIn(final Map<String, Object> params) {
		// The caller's map is sent as is, with no draft markers added, unlike saveCaseDraft.
		request("casehanding/caseadd", params, RequestType.Request_Case_CheckInSubmit);
	}

	/**
	 * 变更案件信息
	 */
	public void submitCaseChange(final Map<String, Object> params) {
		// The caller's map is passed through unchanged to the case change endpoint.
		request("casehandling/savecasechange", params, RequestType.Request_Case_ChangeSubmit);
	}

	/**
	 * 获取案件变更级别信息
	 */
	public void loadCaseChangeLevel(Long caseId) {
		// The Long caseId is stored boxed, the same way loadCaseDetail does it.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("caseId", caseId);
		request("casehandling/casechangelevel", params, RequestType.Request_Case_ChangeLevelInfo);
	}

	/**
	 * 变更案件信息模版
	 *
	 * @param caseTypeId
	 *            案件类型id
	 * @param lawyerJson
	 *            承办律师list json
	 * @param levelOfTrialId
	 *            审级Id
	 * @param levelOfTrialName
	 *            审级名称
	 */
	public void changeCaseChargeTemplate(final String caseTypeId,
										 final String lawyerJson, final String levelOfTrialId,
										 final String levelOfTrialName, final String caseId,
										 final String causeOfActionId) {
		// Builds the same six keys as loadCaseCheckInFee, including the empty-string default for
		// causeOfActionId, but calls the change template endpoint with its own tag.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("caseTypeId", caseTypeId);
		params.put("lawyerJson", lawyerJson);
		params.put("levelOfTrialId", levelOfTrialId);
		params.put("levelOfTrialName", levelOfTrialName);
		params.put("caseId", caseId);
		params.put("causeOfActionId", causeOfActionId == null ? "" : causeOfActionId);
		request("casehandling/changecasechargetemplate", params, RequestType.Request_Case_ChangeFeeTemplate);
	}

	/**
	 * 获取退案方式
	 */
	public void loadWithdrawStyles() {
		request("casehandling/stylelist", new HashMap<String, Object>(), RequestType.Request_Case_Withdraw_Style);
	}

	/**
	 * 获取退案流程
	 */
	public void loadWithdrawFlows() {
		request("casehandling/revokelist", new HashMap<String, Object>(), RequestType.Request_Case_Withdraw_Flow);
	}

	/**
	 * 案件退案申请
	 * 
	 * @param infoId
	 *            案件id
	 * @param method
	 *            退案方式
	 * @param date
	 *            退案日期时间戳
	 * @param applyFlow
	 *            退案流程
	 * @param applyNote
	 *            退案申请理由
	 */
	public void submitCaseWithdrawal(Long infoId, CaseWithdrawStyleVo.WithDrawStyle method,
			Long date, CaseWithdrawFlowVo.WithdrawFlow applyFlow, String applyNote) {
		// method and applyFlow are dereferenced for their ids and name, so passing null for either
		// throws before any request; the date is sent as the Long timestamp given.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("infoId", infoId);
		params.put("categoryId", method.getId());
		params.put("categoryName", method.getName());
		params.put("revocationDate", date);
		params.put("modelId", applyFlow.getModelId());
		params.put("applyNote", applyNote);
		request("casehandling/withdrawal", params, RequestType.Request_Case_Withdraw_Submit);
	}

	/**
	 * 获取案件结案、退案界面
	 * 
	 * @param infoId
	 *            案件id
	 */
	public void loadCaseCloseView(Long infoId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("infoId", infoId);
		request("casehandling/closeview", params, RequestType.Request_Case_Close_Template);
	}
	/**
	 * 获取案件撤回结案、退案界面
	 *
	 * @param infoId
	 *            案件id
	 */
	public void revokeCaseTemplate(Long infoId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("infoId", infoId);
		request("casehanding/revoketemplate", params, RequestType.Request_Case_Cancel_Close_Template);
	}

	/**
	 * 获取结案流程及处理结果
	 * 
	 * @param infoId
	 *            infoId
	 */
	public void closeCaseAndDealResult(Long infoId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("infoId", infoId);
		request("casehandling/closeandresult", params, RequestType.Request_Case_Close_Flow_And_Deal_Result);
	}

	/**
	 * 结案、退案
	 * 
	 * @param infoId
	 *            案件id
	 * @param closeReason
	 *            结案原因
	 * @param handleResult
	 *            处理结果
	 * @param params
	 *            其他参数，可为null
	 */
	public void completeCaseClose(Long infoId, String closeReason,
			String handleResult, Map<String, Object> params) {
		// A null params is replaced with a fresh map; otherwise the caller's map is used and its
		// infoId, name and code entries are overwritten.
		if (params == null) {
			params = new HashMap<String, Object>();
		}
		params.put("infoId", infoId);
		// The close reason is sent under name and the handling result under code.
		params.put("name", closeReason);
		params.put("code", handleResult);

		request("casehandling/complete", params, RequestType.Request_Case_Close_Submit);
	}

	/**
	 * 获取文书列表
	 * 
	 * @param infoId
	 *            文件类型
	 * @param type
	 *            类型
	 * @param pageIndex
	 *            页码
	 */
	public void loadDocumentList(int infoId, int type, int pageIndex) {
		Map<String, Object> params = new HashMap<String, Object>();
		// The infoId argument is sent under fileType; this list uses pageNum instead of
		// currentPage and an int page size of 20 instead of the text "20".
		params.put("fileType", infoId);
		params.put("type", type);
		params.put("pageNum", pageIndex);
		params.put("pageSize", 20);
		request("rehash/dmsfile/filelist", params, RequestType.Request_Document_List);
	}

	/**
	 * 获取目录下的文件列表
	 * 
	 * @param dirId
	 *            目录id
	 * @param fileType
	 *            文件类型，大于0时才传
	 * @param isCaseUnderFile
	 *            是否案件下的文件
	 * @param isFixedFile
	 *            是否固定文件
	 * @param infoId
	 *            案件id，大于0时才传
	 */
	public void loadDirFileList(long dirId, int fileType, boolean isCaseUnderFile,
			boolean isFixedFile, long infoId) {
		Map<String, Object> params = new HashMap<String, Object>();
		// The two booleans are always sent. infoId and fileType are added only when positive.
		// Example: dirId 10, fileType 0, infoId 7 gives dirId, both flags and infoId=7, with no
		// fileType.
		params.put("dirId", dirId);
		params.put("isCaseUnderFile", isCaseUnderFile);
		params.put("isFixedFile", isFixedFile);
		if (infoId > 0L) {
			params.put("infoId", infoId);
		}
		if (fileType > 0) {
			params.put("fileType", fileType);
		}
		request("rehash/dmsfile/dirfilelist", params, RequestType.Request_Document_File_List);
	}

	/**
	 * 获取文书下载地址
	 * 
	 * @param id
	 *            id
	 */
	public void loadDocumentUrl(String id) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", id);
		// Shares Request_Document_Url with loadRehashDocumentUrl, so both download-address results
		// reach the same handler.
		request("dmsfile/view", params, RequestType.Request_Document_Url);
	}
	/**
	 * 获取文书下载地址
	 *
	 * @param encryptionUrl
	 *            encryptionUrl
	 */
	public void loadRehashDocumentUrl(String encryptionUrl) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("encryptionUrl", encryptionUrl);
		// Sends the encryptionUrl value to the rehash path, under the same tag as loadDocumentUrl.
		request("rehash/dmsfile/view", params, RequestType.Request_Document_Url);
	}

	/**
	 * 获取文书菜单
	 */
	public void loadDocumentMenu() {
		request("dmsfile/filemenu", new HashMap<String, Object>(), RequestType.Request_Document_Menu);
	}

	/**
	 * 上传文件
	 * 
	 * @param bytes
	 *            字节流
	 * @param path
	 *            路径
	 */
	public void uploadFile(byte[] bytes, final String path) {
		// Uploads go through send instead of request, with null params, the raw bytes and the
		// path, under Request_Upload.
		send("file/upload", null, bytes, path, RequestType.Request_Upload);
	}

	/**
	 * 获取地区信息
	 */
	public void loadDistrictList(String code) {
		Map<String, Object> params = new HashMap<String, Object>();
		// The region code is sent as given.
		params.put("code", code);
		request("location/districtlist", params, RequestType.Request_Location_List);
	}

	/**
	 * 获取律所列表
	 */
	public void loadLawOfficeList(String districtId, int pageIndex) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("districtId", districtId);
		// currentPage goes out as an int here, while pageSize is the text "20".
		params.put("currentPage", pageIndex);
		params.put("pageSize", "20");
		request("lawoffice/list", params, RequestType.Request_LawOffice_List);
	}

	/**
	 * 搜索律所信息
	 *
	 * @param searchName
	 *            搜索名称
	 */
	public void searchLawyers(String searchName, int pageIndex) {
		Map<String, Object> params = new HashMap<String, Object>();
		// Takes the same paging shape as loadLawOfficeList, with the search text under searchName.
		params.put("searchName", searchName);
		params.put("currentPage", pageIndex);
		params.put("pageSize", "20");
		request("lawoffice/searchlawyerlist", params, RequestType.Request_LawOffice_Search);
	}

	/**
	 * 绑定律所信息
	 */
	public void bindLawOffice(Long lawOfficeId) {
		Map<String, Object> params = new HashMap<String, Object>();
		// The Long office id is stored boxed.
		params.put("lawOfficeId", lawOfficeId);
		request("lawoffice/bind", params, RequestType.Request_LawOffice_Bind);
	}

	/**
	 * 添加律所
	 */
	public void addLawOffice(String officeName, DistrictInfoVo.DistrictVo province,
			DistrictInfoVo.DistrictVo city, DistrictInfoVo.DistrictVo area) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("officeName", officeName);
		// province, city and area are each dereferenced for a code and a name, so none may be
		// null; each level gives an id key and a name key.
		params.put("provinceId", province.getCode());
		params.put("provinceName", province.getName());
		params.put("cityId", city.getCode());
		params.put("cityName", city.getName());
		params.put("districtId", area.getCode());
		params.put("districtName", area.getName());
		request("lawoffice/add", params, RequestType.Request_LawOffice_Add);
	}

	/**
	 * 获取律所状态
	 */
	public void loadLawOfficeStatus() {
		// An empty map is sent for the office status.
		request("userauth/getlawofficestatus", new HashMap<String, Object>(), RequestType.Request_LawOffice_Status);
	}

	/**
	 * 获取审批详情
	 */
	public void loadReviewDetail(String processId) {
		Map<String, Object> params = new HashMap<String, Object>();
		// The processId argument is sent under the key taskVo.
		params.put("taskVo", processId);
		request("flow/view", params, RequestType.Request_Review_Detail);
	}

	/**
	 * 获取审批流程列表
	 */
	public void loadReviewFlows() {
		request("flow/flowprocesslist", new HashMap<String, Object>(), RequestType.Request_Review_Flow);
	}

	/**
	 * 历史案件信息预览
	 */
	public void loadOldCaseReview(Long infoId) {
		Map<String, Object> params = new HashMap<String, Object>();
		// The Long infoId is stored boxed.
		params.put("infoId", infoId);
		request("flow/oldcaseview", params, RequestType.Request_Review_Old_Case_Detail);
	}

	/**
	 * 检测是否可以发起审批流程
	 */
	public void checkReviewCrossed(String processId, String modelId) {
		Map<String, Object> params = new HashMap<String, Object>();
		// processId goes out as processInstanceId and modelId as modelKey.
		params.put("processInstanceId", processId);
		params.put("modelKey", modelId);
		request("flow/iscross", params, RequestType.Request_Check_Review_Valid);
	}

	/**
	 * 检测自适应利冲审批
	 */
	public void checkReviewConflict(String params, String infoId) {
		// The params argument is a String, sent under confilctParam, with the case id as infoId.
		Map<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("confilctParam", params);
		mapParams.put("infoId", infoId);
		request("flow/flowautocheck", mapParams, RequestType.Request_Review_ConflictOfInterest);
	}

	/**
	 * 审批流程展示
	 */
	public void loadReviewList(int categoryId, int esbId, int pageIndex) {
		Map<String, Object> params = new HashMap<String, Object>();
		// categoryId is sent as flowType and esbId as categoryId, so the argument names and the
		// keys do not line up.
		params.put("flowType", categoryId);
		params.put("currentPage", "" + pageIndex);
		params.put("pageSize", "20");
		// esbId goes under categoryId; check this mapping before renaming either argument.
		params.put("categoryId", esbId);
		request("flow/flowlist", params, RequestType.Request_Review_List);
	}

	/**
	 * 删除审批流程
	 */
	public void deleteReview(String processId, int categoryId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("processId", processId);
		// categoryId is sent under the shorter key category.
		params.put("category", categoryId);
		request("flow/deleteflow", params, RequestType.Request_Review_Delete);
	}

	/**
	 * 提交审批
	 */
	public void submitReviewReport(int result, String mark, String taskId,
			String taskName, String processId, String processName,
			Long userId, String userName, String userAccount, Long categoryId,
			String categoryName) {
		// result goes under pass and mark under note; the user id, name and account are sent as
		// applyUserId, applyUserName and applyUserAccount.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("taskId", taskId);
		params.put("taskName", taskName);
		params.put("processId", processId);
		params.put("processName", processName);
		params.put("note", mark);
		params.put("pass", result);
		params.put("applyUserId", userId);
		params.put("applyUserName", userName);
		params.put("applyUserAccount", userAccount);
		params.put("categoryId", categoryId);
		params.put("categoryName", categoryName);
		request("flow/report", params, RequestType.Request_Review_Report);
	}

	/**
	 * 启动审批流程
	 */
	public void startReviewFlow(ReviewFlowVo.Flow model, String applyNote) {
		Map<String, Object> params = new HashMap<String, Object>();
		// The flow's modelId goes out as wfId and its modelName as note; a null model throws
		// before any request.
		params.put("formId", model.getFormId());
		params.put("wfId", model.getModelId());
		params.put("note", model.getModelName());
		params.put("applyNote", applyNote);
		request("flow/startflow", params, RequestType.Request_Submit_Review);
	}

	/**
	 * 获取咨询列表
	 * 
	 * @param consultType
	 *            咨询类型
	 * @param pageIndex
	 *            页码
	 */
	public void loadConsultList(ConsultType consultType, int pageIndex) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("currentPage", "" + pageIndex);
		params.put("pageSize", "20");
		// The consult type's code is sent as messageStatus.
		params.put("messageStatus", consultType.getType());
		request("consult/guestbookList", params, RequestType.Request_Consult_List);
	}

	/**
	 * 获取聊天记录
	 */
	public void loadConsultMessages(int dialogId, int currentPage, int pageSize) {
		Map<String, Object> params = new HashMap<String, Object>();
		// The dialog id goes under id, and paging uses the caller's int values rather than the
		// fixed "20".
		params.put("id", dialogId);
		params.put("currentPage", currentPage);
		params.put("pageSize", pageSize);
		request("consult/dialogueList", params, RequestType.Request_Consult_Message_List);
	}
	/**
	 * 标记咨询
	 * @param id
	 *            咨询id
	 * @param signState
	 *            标记状态
	 */
	public void tagConsultMessage(int id, int signState) {
		Map<String, Object> params = new HashMap<String, Object>();
		// signState is sent as text under the key tag.
		params.put("id", "" + id);
		params.put("tag", "" + signState);
		request("consult/signGuestbookIsLaw", params, RequestType.Request_Consult_Message_Tag);
	}

	/**
	 * 回复消息
	 */
	public void replyConsult(int id, String msg, int type) {
		Map<String, Object> params = new HashMap<String, Object>();
		// id goes under messageId as text, and type is sent as text too.
		params.put("messageId", "" + id);
		params.put("messageContent", msg);
		params.put("type", "" + type);
		request("consult/replyGuestbook", params, RequestType.Request_Consult_Reply);
	}

	/**
	 * 获取预约列表
	 * 
	 * @param bookingType
	 *            预约状态
	 * @param pageIndex
	 *            页码
	 */
	public void loadBookingList(ConsultBookingType bookingType, int pageIndex) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("currentPage", "" + pageIndex);
		params.put("pageSize", "20");
		// The booking type's code is sent as appointmentStatus.
		params.put("appointmentStatus", bookingType.getType());
		request("consult/subscribeList", params, RequestType.Request_Booking_List);
	}

	/**
	 * 获取预约详情
	 * 
	 * @param id
	 *            预约id
	 */
	public void loadBookingDetail(int id) {
		Map<String, Object> params = new HashMap<String, Object>();
		// The int id is autoboxed.
		params.put("id", id);
		request("consult/subscribeView", params, RequestType.Request_Booking_Detail);
	}

	/**
	 * 接受预约
	 * 
	 * @param consultationId
	 *            预约id
	 */
	public void acceptBooking(int consultationId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("consultationId", "" + consultationId);
		// appointmentStatus is the fixed Integer 1, while rejectBooking sends no status at all,
		// only content.
		params.put("appointmentStatus", 1);
		request("consult/acceptSubscribe", params, RequestType.Request_Accept_Booking);
	}

	/**
	 * 拒绝预约
	 * 
	 * @param consultationId
	 *            预约id
	 * @param content
	 *            拒绝理由
	 */
	public void rejectBooking(int consultationId, String content) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("consultationId", "" + consultationId);
		// The consultation id is sent as text with the reason under content.
		params.put("content", content);
		request("consult/refuseSubscribe", params, RequestType.Request_Reject_Booking);
	}

	/**
	 * 获取消息列表
	 */
	public void loadMessageList(MessageType pMessageType,int pageIndex){

		Map<String,Object> params=new HashMap<String,Object>();
		// pageIndex+"" makes the page number text, so 3 becomes "3".
		params.put("currentPage",pageIndex+"");
		params.put("pageSize","20");
		// The message type's code is sent as msgCategoryId.
		params.put("msgCategoryId",pMessageType.getType());
		request("message/msglist",params,RequestType.Request_Message_List);


	}

	/**
	 * Sends an empty parameter map to message/addmsg under Request_Add_Message_Template.
	 */
	public void addMessageTemplate(){
		Map<String,Object> params=new HashMap<String,Object>();

		request("message/addmsg",params,RequestType.Request_Add_Message_Template);
	}

	public void loadMessageDetail(MessageType pMessageType,Long msegId){
		Map<String,Object> params=new HashMap<String,Object>();
		// msegId is stored boxed under msgId before the type is checked.
		params.put("msgId",msegId);
		// Only NOTICEMESSAGE and COURTMESSAGE send a request, both under Request_Message_Detail;
		// any other type, null included, returns without a call, since comparing with == does not
		// throw on null.
		if(pMessageType==MessageType.NOTICEMESSAGE)
		request("message/noticemessageview",params,RequestType.Request_Message_Detail);
			else if(pMessageType==MessageType.COURTMESSAGE)
			request("message/remindmessageview",params,RequestType.Request_Message_Detail);


	}

	/**
	 * 保存消息
	 */
	public void saveMessage(Map<String,Object> params){
		// The caller's map is sent unchanged.
		request("message/savemsg",params,RequestType.Request_Save_Message);
	}

	/**
	 * Sends the message id under the key id to message/delmsg.
	 */
	public void deleteMessage(Long msgId){
        Map<String,Object> params=new HashMap<String,Object>();
		params.put("id",msgId);

		request("message/delmsg", params, RequestType.Request_Delete_Message);
	}

	public void loadAmapKey(){
		// Passes null params, like loadBranchOffices, and asks for the map key under
		// Request_Map_AmapKey.
		request("map/getKeyWithType", null, RequestType.Request_Map_AmapKey);
	}

	/**
	 * 获取客户菜单
	 */
	public void loadCustomerMenus() {
		request("customer/customermenu", new HashMap<String, Object>(), RequestType.Request_Customer_Menus);
	}

	/**
	 * 获取客户列表
	 * 
	 * @param customerType
	 *            客户种类
	 * @param menuId
	 *            客户列表id
	 * @param pageIndex
	 *            页码
	 */
	public void loadCustomerList(CustomerType customerType, int menuId,
			int pageIndex) {
		Map<String, Object> params = new HashMap<String, Object>();
		// The customer type's code goes as customerType and menuId goes as type.
		params.put("customerType", customerType.getType());
		params.put("type", menuId);
		params.put("pageSize", "20");
		params.put("currentPage", "" + pageIndex);
		request("customer/customerlist", params, RequestType.Request_Customer_List);
	}

	/**
	 * 搜索客户
	 * 
	 * @param customerType
	 *            客户类型
	 * @param caseTypeId
	 *            类型
	 * @param query
	 *            关键字
	 */
	public void searchCustomers(CustomerType customerType, int caseTypeId,
			String query) {
		Map<String, Object> params = new HashMap<String, Object>();
		// Same endpoint as loadCustomerList but always page "1" with a keyword, under
		// Request_Customer_Search, so search results go to a handler separate from paged lists.
		params.put("customerType", customerType.getType());
		params.put("type", caseTypeId);
		params.put("pageSize", "20");
		params.put("currentPage", "1");
		params.put("keyword", query);
		request("customer/customerlist", params, RequestType.Request_Customer_Search);
	}

	/**
	 * 续约客户
	 */
	public void renewCustomer(String companyId) {
		Map<String, Object> params = new HashMap<String, Object>();
		// The companyId argument is sent under the plain key id.
		params.put("id", companyId);
		request("customer/renew", params, RequestType.Request_Customer_Renew);
	}

	/**
	 * 获取计算器模板
	 * 
	 * @param type
	 *            类型
	 */
	public void loadCalcTemplate(int type) {
		Map<String, Object> params = new HashMap<String, Object>();
		// The int type is autoboxed.
		params.put("type", type);
		request("calculate/caltemplate", params, RequestType.Request_Calc_Template);
	}

	/**
	 * 计算器结果
	 */
	public void calculateEvaluation(final Map<String, Object> params) {
		// The caller's map of inputs is passed straight to the evaluation endpoint.
		request("calculate/evlcal", params, RequestType.Request_Calc_Result);
	}

	/**
	 * 获取村务列表
	 */
	public void loadVillageList() {
		request("village/villagelist", new HashMap<String, Object>(), RequestType.Request_Village_List);
	}

	/**
	 * 获取村务菜单
	 */
	public void loadVillageMenu() {
		request("village/villagemenu", new HashMap<String, Object>(), RequestType.Request_Village_Menu);
	}

	/**
	 * 村务信息列表
	 * 
	 * @param type
	 *            类型
	 * @param pageIndex
	 *            页码
	 */
	public void loadVillageSignOrLogs(String type, int pageIndex) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("type", type);
		// currentPage is an int here and pageSize the text "20"; the result shares
		// Request_Village_WorkList with loadWorkListBySign.
		params.put("currentPage", pageIndex);
		params.put("pageSize", "20");
		request("village/signorloglist", params, RequestType.Request_Village_WorkList);
	}

	/**
	 * 获取签到下的工作列表
	 * 
	 * @param id
	 *            签到id
	 * @param pageIndex
	 *            页码
	 */
	public void loadWorkListBySign(String id, int pageIndex) {
		Map<String, Object> params = new HashMap<String, Object>();
		// The sign id goes under villageSignId, with the same paging keys and the same tag as
		// loadVillageSignOrLogs.
		params.put("villageSignId", id);
		params.put("currentPage", pageIndex);
		params.put("pageSize", "20");
		request("village/getworklistbysign", params, RequestType.Request_Village_WorkList);
	}

	/**
	 * 快速签到
	 * 
	 * @param signPlaceId
	 *            村务id
	 * @param sign
	 *            签到地点
	 * @param coordinates
	 *            坐标
	 */
	public void quickSignVillage(String signPlaceId, String sign,
			String coordinates) {
		Map<String, Object> params = new HashMap<String, Object>();
		// signPlaceId goes out as villageId, sign as signPlace and coordinates as signCoordinate,
		// all as the strings given.
		params.put("villageId", signPlaceId);
		params.put("signPlace", sign);
		params.put("signCoordinate", coordinates);
		request("village/quicksign", params, RequestType.Request_Village_Record);
	}

	/**
	 * 提交村务信息
	 * 
	 * @param params
	 *            表格内容
	 */
	public void submitVillageReport(final Map<String, Object> params) {
		// The caller's form map is sent unchanged.
		request("village/savereport", params, RequestType.Request_Village_SubmitWorkForm);
	}

	/**
	 * 获取村务任务类型
	 */
	public void loadVillageWorkTypes() {
		request("village/worktypelist", new HashMap<String, Object>(), RequestType.Request_Village_Task_Type_List);
	}

	/**
	 * 获取村务任务列表
	 */
	public void loadVillageWorkList() {
		request("village/worklist", new HashMap<String, Object>(), RequestType.Request_Village_Task_List);
	}

	/**
	 * 上传村务工作内容
	 */
	public void saveVillageWork(String workId, String villageId,
			String workContent) {
		Map<String, Object> params = new HashMap<String, Object>();
		// workId goes under id and the villageId argument under workList; the content goes as
		// workMatters.
		params.put("id", workId);
		params.put("workList", villageId);
		params.put("workMatters", workContent);
		request("village/savework", params, RequestType.Request_Village_Record_Content);
	}

	/**
	 * 获取表格模板
	 */
	public void loadReportTable(String workId, String signId) {
		Map<String, Object> params = new HashMap<String, Object>();
		// Each id is added only if StringUtils.isNotBlank accepts it, so when both are rejected
		// the map sent is empty.
		if (StringUtils.isNotBlank(workId)) {
			params.put("workId", workId);
		}
		if (StringUtils.isNotBlank(signId)) {
			params.put("signId", signId);
		}
		request("village/reporttable", params, RequestType.Request_Village_WorkFormTemplate);
	}

	/**
	 * Passes any path, map and tag straight to request, for calls that have no dedicated method.
	 */
	public void postRequest(final String url, Map<String,Object> params, RequestType type){

		request(url, params, type);
	}

	public void postCustom(final String url, Map<String,Object> params){
		// Every call through here uses Request_Custom, so all such responses share one tag and the
		// path is what tells them apart.
		request(url, params, RequestType.Request_Custom);
	}
}
