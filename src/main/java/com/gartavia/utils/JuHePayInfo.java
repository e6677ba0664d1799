/*
 * A plain holder for one purchase request, with a getter and setter for each field. ShiHeYiSdk.Pay
 * fills it and hands it to the container's doChannelPay. Fields stay null or 0 until they are set.
 */
package com.gartavia.utils;

/**
 * 聚合支付信息: one purchase as the game asks for it.
 */
public class JuHePayInfo {

	/**
	 * The order id, taken from the page's mid_order.
	 */
	private String juHeOrderId;
	/**
	 * ShiHeYiSdk fills this with the same text as productName.
	 */
	private String productDesc;
	private String productId;
	private String productName;
	/**
	 * The price as an int, copied from the pay parameter money. This class fixes no unit for it.
	 */
	private int productPrice;
	/**
	 * The quantity, copied from the pay parameter amount.
	 */
	private int productNumber;
	private String roleId;
	private int roleLevel;
	private String roleName;
	private String serverId;
	private String serverName;

	public String getJuHeOrderId() {
		return juHeOrderId;
	}

	public void setJuHeOrderId(String juHeOrderId) {
		this.juHeOrderId = juHeOrderId;
	}

	public String getProductDesc() {
		return productDesc;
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

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public int getProductPrice() {
		return productPrice;
	}

	public void setProductPrice(int productPrice) {
		this.productPrice = productPrice;
	}

	public int getProductNumber() {
		return productNumber;
	}

	public void setProductNumber(int productNumber) {
		this.productNumber = productNumber;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public int getRoleLevel() {
		return roleLevel;
	}

	public void setRoleLevel(int roleLevel) {
		this.roleLevel = roleLevel;
	}

	public String getRoleName() {
		return roleName;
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

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}
}
