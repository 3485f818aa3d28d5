/*
 * Carries the detail record of one office as a mutable Serializable bean: names, honours,
 * organisational form and scale codes, the principal's identity and validity period, contact data,
 * logo, cover and licence file references, region ids and names, approval, branch, party and
 * partnership settings, status, founding time and audit fields. Each coded value is stored as a
 * numeric id next to a separate display name, and nothing in the class looks one up from the other
 * or checks that they match. Every accessor reads or writes its field directly, so unset fields
 * read as null.
 */
package com.renrerex.lawyerestation.dto;

import java.io.Serializable;

public class OfficeDetailVo implements Serializable {

    /**
     * Long wrapper: null until setId is called; nothing here generates ids.
     */
    private Long id;
    private String officeName;
    private String englishName;
    private String honor;
    /** 组织形式 base_organizational_form.select id */
    private Integer organizational;
    private String organizationalName;
    /** 规模 base_lawoffice_scale.select id */
    private Integer scale;
    private String scaleName;
    private String bureauName;
    /**
     * An Integer with no meaning fixed in this class; it is not tied to bureau or bureauName.
     */
    private Integer approve;

//    corporation
    private String principal;
    /**
     * Kept as a String, so leading zeros and non-digit characters survive unchanged.
     */
    private String identity;
    private DateVo validStart;
    private DateVo validEnd;
    /**
     * validType is stored beside validStart and validEnd, but nothing here reads it to decide
     * whether those dates apply or checks that validStart precedes validEnd.
     */
    private Integer validType;
    private String operationStatus;
//    lawOfficeInfo1
    private String address;
    /**
     * tel, fax, qq and email are free-form strings; no format is checked, and phone-like values
     * keep leading zeros and plus signs because they are not numbers.
     */
    private String tel;
    private String fax;
    private String qq;
    private String email;
    private String url;
//    model
    private String extend;
    /**
     * Integer rather than int, so null (unknown) is distinct from a count of 0.
     */
    private Integer memberCount;
    /**
     * intro is free text; logo and cover below are independent strings, and nothing here turns the
     * logo file id into the cover address.
     */
    private String intro;
    // logo base_file.select id
    private String logo;
    // 最终的地址
    private String cover;
//    licenseFile
    private String license;
    /**
     * license and licenseUrl are set separately; neither is computed from the other here.
     */
    private String licenseUrl;
//    地址信息
    private Integer provinceId;
    private String provinceName;
    private Integer cityId;
    private String cityName;
    private Integer districtId;
    private String districtName;
    private String county;
    private String countyName;
    /**
     * A String so codes starting with 0 keep their leading zeros.
     */
    private String zipCode;
    // 审批信息
    private String partner;
    /**
     * partner above and isdivision are Strings, not Booleans, so any text is accepted; substation
     * follows the id plus name pattern.
     */
    private String isdivision;
    private Integer substation;
    private String substationName;
//    党组织
    private Integer partyBuilding;
    private String partyBuildingName;
//    合伙人
    private Integer partnership;
    private String partnershipName;
    // 状态
    private Integer status;
    private String statusName;
    /**
     * foundingTime is a nullable DateVo and is not compared against validStart or createTime.
     */
    private DateVo foundingTime;
    private Long settingTenantApiId;
    // 司法局审批
    private String bureau;
    // 创建时间
    private DateVo createTime;
    /**
     * creator and mender are plain strings, while createTime and modifyTime are DateVo; nothing
     * here fills them automatically on create or change.
     */
    private String creator;
    private DateVo modifyTime;
    private String mender;
    /**
     * Reached through getDeleted and setDeleted, so bean introspection reports the property as
     * deleted.
     */
    private Boolean isDeleted;

    public String getAddress() {
        return address;
    }

    public Integer getApprove() {
        return approve;
    }

    public String getBureau() {
        return bureau;
    }

    public String getBureauName() {
        return bureauName;
    }

    public Integer getCityId() {
        return cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public String getCounty() {
        return county;
    }

    public String getCountyName() {
        return countyName;
    }

    public String getCover() {
        return cover;
    }

    public DateVo getCreateTime() {
        return createTime;
    }

    public String getCreator() {
        return creator;
    }

    /**
     * Returns null, not false, when the flag was never set; unboxing it straight into a boolean
     * would throw a NullPointerException.
     */
    public Boolean getDeleted() {
        return isDeleted;
    }

    public Integer getDistrictId() {
        return districtId;
    }

    public String getDistrictName() {
        return districtName;
    }

    public String getEmail() {
        return email;
    }

    public String getEnglishName() {
        return englishName;
    }

    public String getExtend() {
        return extend;
    }

    public String getFax() {
        return fax;
    }

    public DateVo getFoundingTime() {
        return foundingTime;
    }

    public String getHonor() {
        return honor;
    }

    public Long getId() {
        return id;
    }

    public String getIdentity() {
        return identity;
    }

    public String getIntro() {
        return intro;
    }

    public String getIsdivision() {
        return isdivision;
    }

    public String getLicense() {
        return license;
    }

    public String getLicenseUrl() {
        return licenseUrl;
    }

    public String getLogo() {
        return logo;
    }

    public Integer getMemberCount() {
        return memberCount;
    }

    public String getMender() {
        return mender;
    }

    public DateVo getModifyTime() {
        return modifyTime;
    }

    public String getOfficeName() {
        return officeName;
    }

    public String getOperationStatus() {
        return operationStatus;
    }

    public Integer getOrganizational() {
        return organizational;
    }

    public String getOrganizationalName() {
        return organizationalName;
    }

    public String getPartner() {
        return partner;
    }

    public Integer getPartnership() {
        return partnership;
    }

    public String getPartnershipName() {
        return partnershipName;
    }

    public Integer getPartyBuilding() {
        return partyBuilding;
    }

    public String getPartyBuildingName() {
        return partyBuildingName;
    }

    public String getPrincipal() {
        return principal;
    }

    public Integer getProvinceId() {
        return provinceId;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public String getQq() {
        return qq;
    }

    public Integer getScale() {
        return scale;
    }

    public String getScaleName() {
        return scaleName;
    }

    public Long getSettingTenantApiId() {
        return settingTenantApiId;
    }

    public Integer getStatus() {
        return status;
    }

    public String getStatusName() {
        return statusName;
    }

    public Integer getSubstation() {
        return substation;
    }

    public String getSubstationName() {
        return substationName;
    }

    public String getTel() {
        return tel;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Returns the stored DateVo itself, so a caller changing it (if DateVo is mutable) changes
     * this object's value too.
     */
    public DateVo getValidEnd() {
        return validEnd;
    }

    public DateVo getValidStart() {
        return validStart;
    }

    public Integer getValidType() {
        return validType;
    }

    public String getZipCode() {
        return zipCode;
    }

    /**
     * Setters store the value as given with no trimming, null check or validation.
     */
    public void setAddress(String address) {
        this.address = address;
    }

    public void setApprove(Integer approve) {
        this.approve = approve;
    }

    public void setBureau(String bureau) {
        this.bureau = bureau;
    }

    public void setBureauName(String bureauName) {
        this.bureauName = bureauName;
    }

    public void setCityId(Integer cityId) {
        this.cityId = cityId;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public void setCountyName(String countyName) {
        this.countyName = countyName;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setCreateTime(DateVo createTime) {
        this.createTime = createTime;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public void setDeleted(Boolean deleted) {
        isDeleted = deleted;
    }

    public void setDistrictId(Integer districtId) {
        this.districtId = districtId;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEnglishName(String englishName) {
        this.englishName = englishName;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public void setFoundingTime(DateVo foundingTime) {
        this.foundingTime = foundingTime;
    }

    public void setHonor(String honor) {
        this.honor = honor;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setIsdivision(String isdivision) {
        this.isdivision = isdivision;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public void setLicenseUrl(String licenseUrl) {
        this.licenseUrl = licenseUrl;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    /**
     * Accepts null and negative values alike; no range check is made.
     */
    public void setMemberCount(Integer memberCount) {
        this.memberCount = memberCount;
    }

    public void setMender(String mender) {
        this.mender = mender;
    }

    public void setModifyTime(DateVo modifyTime) {
        this.modifyTime = modifyTime;
    }

    public void setOfficeName(String officeName) {
        this.officeName = officeName;
    }

    public void setOperationStatus(String operationStatus) {
        this.operationStatus = operationStatus;
    }

    public void setOrganizational(Integer organizational) {
        this.organizational = organizational;
    }

    public void setOrganizationalName(String organizationalName) {
        this.organizationalName = organizationalName;
    }

    public void setPartner(String partner) {
        this.partner = partner;
    }

    public void setPartnership(Integer partnership) {
        this.partnership = partnership;
    }

    public void setPartnershipName(String partnershipName) {
        this.partnershipName = partnershipName;
    }

    public void setPartyBuilding(Integer partyBuilding) {
        this.partyBuilding = partyBuilding;
    }

    public void setPartyBuildingName(String partyBuildingName) {
        this.partyBuildingName = partyBuildingName;
    }

    public void setPrincipal(String principal) {
        this.principal = principal;
    }

    public void setProvinceId(Integer provinceId) {
        this.provinceId = provinceId;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public void setScale(Integer scale) {
        this.scale = scale;
    }

    public void setScaleName(String scaleName) {
        this.scaleName = scaleName;
    }

    public void setSettingTenantApiId(Long settingTenantApiId) {
        this.settingTenantApiId = settingTenantApiId;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public void setSubstation(Integer substation) {
        this.substation = substation;
    }

    public void setSubstationName(String substationName) {
        this.substationName = substationName;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setValidEnd(DateVo validEnd) {
        this.validEnd = validEnd;
    }

    /**
     * This setter keeps the same DateVo object, so if the caller's instance may change later, pass
     * a copy.
     */
    public void setValidStart(DateVo validStart) {
        this.validStart = validStart;
    }

    public void setValidType(Integer validType) {
        this.validType = validType;
    }

    /**
     * Stores the text unchanged; no length or digit check is made.
     */
    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }
}
