/*
 * Maps each function constant to its code string. VOUCHER_GET and PREPAY_TRANS both return B002.
 */
package app.exception.funcode;

public enum FunCode {
	UNKNOWN_FUNCODE("UNKNOWN"),
	ORDER_INIT("B001"),
	VOUCHER_GET("B002"),
	PREPAY_TRANS("B002"),
	SK001("SK001"),
	EXCEPTION_SK("SK002"),
	QUERY_SK001_RESULT("SK003"),
	QUERY_TRADE_RESULT("MQ001");
	
	private String funcode = null;
	
	private FunCode(String funcode) {
		this.funcode = funcode;
	}

	public final String getCode() {
		return funcode;
	}
}
