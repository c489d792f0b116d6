package sdk.storage

typealias DialogWindowHelper = security.dialog.view.factory.DialogFactory
