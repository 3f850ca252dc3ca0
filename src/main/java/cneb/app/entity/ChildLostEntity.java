/*
 * Models one page of lost-child records: pagesum plus a list of DatasBean entries, each a flat set
 * of String fields and image URL lists. Both classes implement Serializable, so a whole page can
 * be written to a Java object stream or passed between Android components. DatasBean also carries
 * two fields that are only set through their setters: an attached EmergencyInfo.DocsBean and an
 * isChecked flag. Every getter returns the held reference as is, without a copy or a default, so
 * unset fields come back as null.
 */
package cneb.app.entity;

import java.io.Serializable;
import java.util.List;

public class ChildLostEntity implements Serializable{
   /**
    * Kept as a String, so any paging arithmetic on it needs parsing first.
    */
   private String pagesum;
   /**
    * Stays null until setDatas is called; callers that iterate it must handle that.
    */
   private List<DatasBean> datas;

   public String getPagesum() {
      return pagesum;
   }

   public void setPagesum(String pagesum) {
      this.pagesum = pagesum;
   }

   public List<DatasBean> getDatas() {
      return datas;
   }

   public void setDatas(List<DatasBean> datas) {
      this.datas = datas;
   }

   /**
    * Static nested so it can be built and serialized without an outer ChildLostEntity instance.
    */
   public static class DatasBean implements Serializable {
      private String id;
      private String case_id;
      private String gmCreate;
      private String gmtModified;
      private String lostLocation;
      /**
       * Latitude and longitude are stored as text, so map or distance code has to parse them and
       * handle non-numeric values itself.
       */
      private String lostLatitude;
      private String lostLongitude;
      private String lostTime;
      private String case_status;
      private String child_age;
      private String child_birthDay;
      private String child_description;
      private String child_hairColor;
      private String child_hairStyle;
      private String child_height;
      private String child_name;
      private String child_sex;
      private String child_weight;
      private String owner_mobile;
      private String owner_name;
      private String suspects_description;
      private String closeReason;
      private String detailurl;
      /**
       * Both image URL lists are stored by reference, so changes made to the passed list later
       * show through the getter.
       */
      private List<String> child_img_url;
      private List<String> suspects_img_url;
      private String channelPageId;

      /**
       * Because DatasBean is Serializable, a non-null value here must itself be serializable, or
       * writing the bean throws NotSerializableException.
       */
      private EmergencyInfo.DocsBean energencyInfoBean;
      /**
       * Named isChecked but exposed as isChecked()/setChecked(), which follows JavaBeans naming
       * for a boolean property called checked.
       */
      private boolean isChecked;

      public String getId() {
         return id;
      }

      public void setId(String id) {
         this.id = id;
      }

      public String getCase_id() {
         return case_id;
      }

      public void setCase_id(String case_id) {
         this.case_id = case_id;
      }

      public String getGmCreate() {
         return gmCreate;
      }

      public void setGmCreate(String gmCreate) {
         this.gmCreate = gmCreate;
      }

      public String getGmtModified() {
         return gmtModified;
      }

      public void setGmtModified(String gmtModified) {
         this.gmtModified = gmtModified;
      }

      public String getLostLocation() {
         return lostLocation;
      }

      public void setLostLocation(String lostLocation) {
         this.lostLocation = lostLocation;
      }

      public String getLostLatitude() {
         return lostLatitude;
      }

      public void setLostLatitude(String lostLatitude) {
         this.lostLatitude = lostLatitude;
      }

      public String getLostLongitude() {
         return lostLongitude;
      }

      public void setLostLongitude(String lostLongitude) {
         this.lostLongitude = lostLongitude;
      }

      public String getLostTime() {
         return lostTime;
      }

      public void setLostTime(String lostTime) {
         this.lostTime = lostTime;
      }

      public String getCase_status() {
         return case_status;
      }

      public void setCase_status(String case_status) {
         this.case_status = case_status;
      }

      public String getChild_age() {
         return child_age;
      }

      public void setChild_age(String child_age) {
         this.child_age = child_age;
      }

      public String getChild_birthDay() {
         return child_birthDay;
      }

      public void setChild_birthDay(String child_birthDay) {
         this.child_birthDay = child_birthDay;
      }

      public String getChild_description() {
         return child_description;
      }

      public void setChild_description(String child_description) {
         this.child_description = child_description;
      }

      public String getChild_hairColor() {
         return child_hairColor;
      }

      public void setChild_hairColor(String child_hairColor) {
         this.child_hairColor = child_hairColor;
      }

      public String getChild_hairStyle() {
         return child_hairStyle;
      }

      public void setChild_hairStyle(String child_hairStyle) {
         this.child_hairStyle = child_hairStyle;
      }

      public String getChild_height() {
         return child_height;
      }

      public void setChild_height(String child_height) {
         this.child_height = child_height;
      }

      public String getChild_name() {
         return child_name;
      }

      public void setChild_name(String child_name) {
         this.child_name = child_name;
      }

      public String getChild_sex() {
         return child_sex;
      }

      public void setChild_sex(String child_sex) {
         this.child_sex = child_sex;
      }

      public String getChild_weight() {
         return child_weight;
      }

      public void setChild_weight(String child_weight) {
         this.child_weight = child_weight;
      }

      public String getOwner_mobile() {
         return owner_mobile;
      }

      public void setOwner_mobile(String owner_mobile) {
         this.owner_mobile = owner_mobile;
      }

      public String getOwner_name() {
         return owner_name;
      }

      public void setOwner_name(String owner_name) {
         this.owner_name = owner_name;
      }

      public String getSuspects_description() {
         return suspects_description;
      }

      public void setSuspects_description(String suspects_description) {
         this.suspects_description = suspects_description;
      }

      public String getCloseReason() {
         return closeReason;
      }

      public void setCloseReason(String closeReason) {
         this.closeReason = closeReason;
      }

      public String getDetailurl() {
         return detailurl;
      }

      public void setDetailurl(String detailurl) {
         this.detailurl = detailurl;
      }

      public List<String> getChild_img_url() {
         return child_img_url;
      }

      public void setChild_img_url(List<String> child_img_url) {
         this.child_img_url = child_img_url;
      }

      public List<String> getSuspects_img_url() {
         return suspects_img_url;
      }

      public void setSuspects_img_url(List<String> suspects_img_url) {
         this.suspects_img_url = suspects_img_url;
      }

      public String getChannelPageId() {
         return channelPageId;
      }

      public void setChannelPageId(String channelPageId) {
         this.channelPageId = channelPageId;
      }

      public boolean isChecked() {
         return isChecked;
      }

      public void setChecked(boolean checked) {
         isChecked = checked;
      }

      /**
       * Orders beans by comparing the gmtModified strings character by character, not as numbers.
       * For example, "9" compares greater than "10" because '9' > '1'. So the order is
       * chronological only if the strings share one fixed-width format. It throws
       * NullPointerException when this bean's gmtModified is null. It is a plain method rather
       * than a Comparable implementation, so sorting code must call it explicitly, for example
       * from a Comparator.
       */
      public int compareTo(DatasBean datasBean) {
         return getGmtModified().compareTo(datasBean.getGmtModified());
      }

      public void setEnergencyInfoBean(EmergencyInfo.DocsBean energencyInfoBean) {
         this.energencyInfoBean = energencyInfoBean;
      }

      public EmergencyInfo.DocsBean getEnergencyInfoBean() {
         return energencyInfoBean;
      }
   }
}
