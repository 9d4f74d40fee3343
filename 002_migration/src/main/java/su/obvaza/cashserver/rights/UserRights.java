package su.obvaza.cashserver.rights;

/**
 * Rights whose order, the index in a userRights string, is named here rather than written as a
 * number in the change sets.
 */
public enum UserRights {
	LOYALTY_CHECKER_VIEW(55),
	DELIVERY_VIEW(56),
	FULL_UNLOAD(57),
	CREATE_AND_EDIT_CASH_USERS_DICT(58);

	private final int rightOrder;

	UserRights(int rightOrder) {
		this.rightOrder = rightOrder;
	}

	public int getRightOrder() {
		return rightOrder;
	}
}
