package app.provider

/** The one provider that ServiceProviders lists. */
class DefaultServiceProvider
