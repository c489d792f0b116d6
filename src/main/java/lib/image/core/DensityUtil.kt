package lib.image.core

typealias DensityUtil = sdk.common.util.DensityUtil
