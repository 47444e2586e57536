// Stand-in for Play-services' Feature: a feature an API call needs (none are asked for here).
package feature

class ApiFeature
