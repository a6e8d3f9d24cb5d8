/*
 * Holds the fields read from an identity document and renders them as labelled Chinese text. There
 * are three groups of fields: unprefixed ones for a resident identity card, gat_ ones for a Hong
 * Kong, Macao and Taiwan residence permit, and fpr_ ones for a foreign permanent residence permit.
 * The type field picks which group toString prints. The photo and finger bytes are turned into
 * Bitmaps through WltDec.a on request.
 */
package com.jallelin.api;

import android.graphics.Bitmap;

import com.sam.sdticreader.WltDec;

public class ICardInfo
{
  /**
   * Every text field starts as "" rather than null, so toString prints an empty value instead of
   * "null" for anything never set. Dates are kept as separate year, month and day strings.
   */
  public String address = "";
  public String birth_day = "";
  public String birth_month = "";
  public String birth_year = "";
  /**
   * Raw bytes, null until set; getFingerBitmap returns null while they are unset.
   */
  public byte[] finger;
  public String fpr_IDVersion = "";
  public String fpr_birth_day = "";
  public String fpr_birth_month = "";
  public String fpr_birth_year = "";
  public String fpr_chn_name = "";
  public String fpr_id_num = "";
  public String fpr_name = "";
  public String fpr_nation_str = "";
  public String fpr_sex = "";
  public String fpr_sign_office = "";
  public String fpr_useful_e_date_day = "";
  public String fpr_useful_e_date_month = "";
  public String fpr_useful_e_date_year = "";
  public String fpr_useful_s_date_day = "";
  public String fpr_useful_s_date_month = "";
  public String fpr_useful_s_date_year = "";
  public String gat_address = "";
  public String gat_birth_day = "";
  public String gat_birth_month = "";
  public String gat_birth_year = "";
  public String gat_id_num = "";
  public String gat_issues_num = "";
  public String gat_name = "";
  public String gat_pass_num = "";
  public String gat_sex = "";
  public String gat_sign_office = "";
  public String gat_useful_e_date_day = "";
  public String gat_useful_e_date_month = "";
  public String gat_useful_e_date_year = "";
  public String gat_useful_s_date_day = "";
  public String gat_useful_s_date_month = "";
  public String gat_useful_s_date_year = "";
  public String id_num = "";
  public String name = "";
  public String nation_str = "";
  /**
   * Follows the same pattern as finger and is read through getPhotoBitmap.
   */
  public byte[] photo;
  public String sex = "";
  public String sign_office = "";
  /**
   * -1 means no document, 0 a resident card, 1 the gat_ group and 2 the fpr_ group. Any other
   * value prints as an empty string.
   */
  public int type = -1;
  public String useful_e_date_day = "";
  public String useful_e_date_month = "";
  public String useful_e_date_year = "";
  public String useful_s_date_day = "";
  public String useful_s_date_month = "";
  public String useful_s_date_year = "";
  
  public Bitmap getFingerBitmap()
  {
    if (this.finger != null) {
      // No conversion is tried without bytes; otherwise the bitmap comes from WltDec.a.
      return WltDec.a(this.finger);
    }
    return null;
  }
  
  public Bitmap getPhotoBitmap()
  {
    if (this.photo != null) {
      return WltDec.a(this.photo);
    }
    return null;
  }
  
  @Override
  public String toString()
  {
    switch (this.type)
    {
    default: 
      return "";
    case -1: 
      return "未识别到证件";
    case 0: 
      // Date parts are joined with "-", so "1990", "01" and "02" print as 1990-01-02. The nation
      // value gets 族 appended, and each line ends in a newline.
      return "证件类型:居民身份证\n\n姓名:" + this.name + "\n性别:" + this.sex + "\n民族:" + this.nation_str + "族\n出生日期:" + this.birth_year + "-" + this.birth_month + "-" + this.birth_day + "\n住址:" + this.address + "\n公民身份号码:" + this.id_num + "\n签发机关:" + this.sign_office + "\n有效期起始日期:" + this.useful_s_date_year + "-" + this.useful_s_date_month + "-" + this.useful_s_date_day + "\n有效期截止日期:" + this.useful_e_date_year + "-" + this.useful_e_date_month + "-" + this.useful_e_date_day + "\n";
    case 1: 
      // This form has no nation line but adds the pass number and the issue count.
      return "证件类型:港澳台居民居住证\n\n姓名:" + this.gat_name + "\n性别:" + this.gat_sex + "\n出生日期:" + this.gat_birth_year + "-" + this.gat_birth_month + "-" + this.gat_birth_day + "\n住址:" + this.gat_address + "\n公民身份号码:" + this.gat_id_num + "\n签发机关:" + this.gat_sign_office + "\n有效期起始日期:" + this.gat_useful_s_date_year + "-" + this.gat_useful_s_date_month + "-" + this.gat_useful_s_date_day + "\n有效期截止日期:" + this.gat_useful_e_date_year + "-" + this.gat_useful_e_date_month + "-" + this.gat_useful_e_date_day + "\n通行证号码:" + this.gat_pass_num + "\n签发次数:" + this.gat_issues_num + "\n";
    case 2: 
      // This form prints both names and a nationality code instead of an address, and adds the
      // document version and office code.
      return "证件类型:外国人永久居留证\n\n姓名:" + this.fpr_name + "\n中文名:" + this.fpr_chn_name + "\n性别:" + this.fpr_sex + "\n出生日期:" + this.fpr_birth_year + "-" + this.fpr_birth_month + "-" + this.fpr_birth_day + "\n国籍代码:" + this.fpr_nation_str + "\n证件号码:" + this.fpr_id_num + "\n有效期起始日期:" + this.fpr_useful_s_date_year + "-" + this.fpr_useful_s_date_month + "-" + this.fpr_useful_s_date_day + "\n有效期截止日期:" + this.fpr_useful_e_date_year + "-" + this.fpr_useful_e_date_month + "-" + this.fpr_useful_e_date_day + "\n证件版本号:" + this.fpr_IDVersion + "\n受理机关代码:" + this.fpr_sign_office + "\n";
    }
  }
}
