/*
 * Payment result statuses, each pairing a Chinese label with a two-digit code string. Only the
 * code is exposed through a getter.
 */
package app.exception.code;

public enum PayResultCode {
	
	CALL_MHT_SUCCESS("交易成功", "00"), 
	CALL_MHT_FAIL("交易失败", "01"),
	CALL_MHT_CANCEL("交易取消", "02"),
	CALL_MHT_UNKNOWN("交易未知", "03");
	
	private String code;
	private String name;

	PayResultCode(String name, String code) {
		this.code = code;
		this.name = name;
	}

	public final String getCode() {
		return code;
	}
}
