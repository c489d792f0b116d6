package sdk.lib.ui

typealias DensityUtil = sdk.common.util.DensityUtil
