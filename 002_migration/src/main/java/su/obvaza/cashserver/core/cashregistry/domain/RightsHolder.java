package su.obvaza.cashserver.core.cashregistry.domain;

import lombok.Getter;
import lombok.Setter;

import org.springframework.data.annotation.Id;

/**
 * Named holder of a rights string, a web user or a role. userRights holds one '0' or '1' per
 * right; the right's order is its index in the string.
 */
@Getter
@Setter
public abstract class RightsHolder {

	@Id
	private String name;
	private String userRights;
	private boolean roleHasActiveLmRights;

	/**
	 * Writes the right at its index and keeps the others; a shorter string is padded with '0'.
	 */
	public void setRight(int order, boolean value) {
		StringBuilder rights = new StringBuilder(userRights == null ? "" : userRights);
		while (rights.length() <= order) {
			rights.append('0');
		}
		rights.setCharAt(order, value ? '1' : '0');
		userRights = rights.toString();
	}

	public boolean hasRight(int order) {
		return userRights != null && order < userRights.length() && userRights.charAt(order) == '1';
	}
}
