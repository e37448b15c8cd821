"""A stand-in for the licence server (ActivationService.svc), which cannot be had. It always refuses:
it knows no activation key, so no device is ever activated, checked, deactivated or configured through
it, and it never answers "successful". server.py serves it at POST <base>/ActivationService.svc/<Action>
(the app's string resource activation_service_url points there). A state answer is {"State": name}
(com.bribevo.oceannet.activation.ActivationManager.ActivationState); a failure is {"Message": text}.
"""


def state(name):
    return lambda params: {"State": name}


def failure(message):
    return lambda params: {"Message": message}


ACTIONS = {
    "Activate": state("keyNotExist"),
    "CheckActivation": state("keyNotExist"),
    "Deactivate": failure("The licence server refused to deactivate this device."),
    "GetClientConfig": lambda params: {},
    "GetActivationCodeExpirationDate": failure("Failed to get the activation code's expiration date."),
    "UpdateClientConfig": failure("Failed to update the client configuration."),
    "UpdateDeviceToken": failure("Failed to update the device token."),
}
