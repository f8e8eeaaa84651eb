package com.ixrelor.agri.model;

/**
 * A row of a news, push, announcement, research or collection list; times are in seconds. One value has
 * several names: a row shows its title, else its display text; the shown time is the pub time, else the
 * push time, else the collect time; news id is the news key; read, read flag and is-read are the read state (0 unread); is-top is the item type (1
 * pinned); highlight is is-today; type and supply type are the info type; read permission is the status
 * (1 may open); a collected item's key and id are its collection id, and an item with no id of its own
 * (a reading record) is known by its news key; no picture gives image flag "0".
 */
public class NewsItem {
	private String title;
	private int newsKey;
	private long pubTime;
	private String pubTimeText;
	private long pushTime;
	private long viewTime;
	private long collectTime;
	private int classId;
	private int siteId;
	private int sccid;
	private int infoType;
	private int id;
	private int isToday;
	private String productName;
	private int status;
	private String className;
	private String subColumnName;
	private int reportId;
	private int researchId;
	private int researchType;
	private String addDate;
	private String createTime;
	private String picUrl;
	private String collectionId;
	private String oClassId;
	private int piid;
	private String priceObjName;
	private String model;
	private String factory;
	private String area;
	private String displayText;
	private int readState;
	private int itemType;
	private int newsType;
	private int displayType;

	/** The title; a row without one (a price collection) shows its display text. */
	public String getTitle() { return title != null ? title : displayText; }
	public void setTitle(String title) { this.title = title; }
	public String getNewsKey() { return collectionId != null ? collectionId : String.valueOf(newsKey); }
	public void setNewsKey(int newsKey) { this.newsKey = newsKey; }
	public int getNewsId() { return newsKey; }
	public void setNewsId(int newsId) { this.newsKey = newsId; }
	public long getPubTime() { return pubTime; }
	public void setPubTime(long pubTime) { this.pubTime = pubTime; }
	public void setPubTime(String pubTimeText) { this.pubTimeText = pubTimeText; }
	public void setPubTimeText(String pubTimeText) { this.pubTimeText = pubTimeText; }
	public long getPushTime() { return pushTime; }
	public void setPushTime(long pushTime) { this.pushTime = pushTime; }
	public long getViewTime() { return viewTime; }
	public void setViewTime(long viewTime) { this.viewTime = viewTime; }
	public void setCollectTime(long collectTime) { this.collectTime = collectTime; }
	public long getTime() { return pubTime != 0 ? pubTime : pushTime != 0 ? pushTime : collectTime; }
	public long getPublishTime() { return getTime(); }
	public long getTimestamp() { return getTime(); }
	public int getClassId() { return classId; }
	public void setClassId(int classId) { this.classId = classId; }
	public int getSiteId() { return siteId; }
	public void setSiteId(int siteId) { this.siteId = siteId; }
	public int getSccid() { return sccid; }
	public void setSccid(int sccid) { this.sccid = sccid; }
	public int getInfoType() { return infoType; }
	public void setInfoType(int infoType) { this.infoType = infoType; }
	public int getType() { return infoType; }
	public int getSupplyType() { return infoType; }
	public int getId() {
		if (id == 0 && collectionId != null && collectionId.matches("-?\\d{1,9}")) {
			return Integer.parseInt(collectionId);
		}
		return id != 0 ? id : newsKey;
	}
	public void setId(int id) { this.id = id; }
	public int getIsToday() { return isToday; }
	public void setIsToday(int isToday) { this.isToday = isToday; }
	public int getHighlight() { return isToday; }
	public int getTimeHighlight() { return isToday; }
	public String getProductName() { return productName; }
	public int getStatus() { return status; }
	public void setStatus(int status) { this.status = status; }
	public int getReadPermission() { return status; }
	public String getClassName() { return className; }
	public void setClassName(String className) { this.className = className; }
	public String getSubColumnName() { return subColumnName; }
	public void setSubColumnName(String subColumnName) { this.subColumnName = subColumnName; }
	public int getReportId() { return reportId; }
	public void setReportId(int reportId) { this.reportId = reportId; }
	public int getResearchId() { return researchId; }
	public void setResearchId(int researchId) { this.researchId = researchId; }
	public void setResearchType(int researchType) { this.researchType = researchType; }
	public void setAddDate(String addDate) { this.addDate = addDate; }
	public String getCreateTime() { return createTime; }
	public void setCreateTime(String createTime) { this.createTime = createTime; }
	public void setPicUrl(String picUrl) { this.picUrl = picUrl; }
	public String getImageUrl() { return picUrl; }
	public String getImageFlag() { return picUrl == null || picUrl.length() == 0 ? "0" : "1"; }
	public void setCollectionId(String collectionId) { this.collectionId = collectionId; }
	public String getOClassId() { return oClassId; }
	public void setOClassId(String oClassId) { this.oClassId = oClassId; }
	public int getPiid() { return piid; }
	public void setPiid(int piid) { this.piid = piid; }
	public String getPriceObjName() { return priceObjName; }
	public void setPriceObjName(String priceObjName) { this.priceObjName = priceObjName; }
	public String getModel() { return model; }
	public void setModel(String model) { this.model = model; }
	public String getFactory() { return factory; }
	public void setFactory(String factory) { this.factory = factory; }
	public String getArea() { return area; }
	public void setArea(String area) { this.area = area; }
	public void setDisplayText(String displayText) { this.displayText = displayText; }
	public int getReadState() { return readState; }
	public void setReadState(int readState) { this.readState = readState; }
	public int getIsRead() { return readState; }
	public void setRead(int read) { this.readState = read; }
	public int getReadFlag() { return readState; }
	public void setReadFlag(int readFlag) { this.readState = readFlag; }
	public void setItemType(int itemType) { this.itemType = itemType; }
	public int getIsTop() { return itemType; }
	public int getNewsType() { return newsType; }
	public void setNewsType(int newsType) { this.newsType = newsType; }
	public void setDisplayType(int displayType) { this.displayType = displayType; }

	/** Rows of one list type are the same news when their keys are; keyless rows only equal themselves. */
	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (!(other instanceof NewsItem) || "0".equals(getNewsKey())) {
			return false;
		}
		NewsItem item = (NewsItem) other;
		return newsType == item.newsType && getNewsKey().equals(item.getNewsKey());
	}

	@Override
	public int hashCode() {
		return "0".equals(getNewsKey()) ? System.identityHashCode(this) : 31 * newsType + getNewsKey().hashCode();
	}
}
