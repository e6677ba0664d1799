/*
 * Holds one purchase for the ISDKApi side, which is handed to startGooglePay: the order, account
 * and platform, product, role and server fields. Only the order id, account, platform id, product
 * id and server id have getters. Extra, description, name, price, count and the role fields can be
 * set but not read back through this class.
 */
package cn.zenvomex.littlesdk.imp.middle.data;

/**
 * One purchase as the channel container hands it to the SDK.
 */
public class ShiHeYiPayInfo {

	private String cpOrderId;
	private String extra;
	private String account;
	private String platformId;
	private String productDesc;
	private String productId;
	private String productName;
	/**
	 * Price and count are ints and stay 0 until they are set. The String fields stay null until
	 * set.
	 */
	private int productPrice;
	private int productNumber;
	private String roleId;
	private int roleLevel;
	private String roleName;
	private String serverId;
	private String serverName;

	public String getCpOrderId() {
		return cpOrderId;
	}

	public void setCpOrderId(String cpOrderId) {
		this.cpOrderId = cpOrderId;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPlatformId() {
		return platformId;
	}

	public void setPlatformId(String platformId) {
		this.platformId = platformId;
	}

	public void setProductDesc(String productDesc) {
		this.productDesc = productDesc;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setProductPrice(int productPrice) {
		this.productPrice = productPrice;
	}

	public void setProductNumber(int productNumber) {
		this.productNumber = productNumber;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public void setRoleLevel(int roleLevel) {
		this.roleLevel = roleLevel;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}
}
