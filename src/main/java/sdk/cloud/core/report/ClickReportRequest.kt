package sdk.cloud.core.report

import lib.cloud.core.request.CloudPhoneRequest

/** A tap on the float ball, counted by the server. */
class ClickReportRequest : CloudPhoneRequest("/cloudphone/sdk/clickReport")
