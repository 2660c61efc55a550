package com.synovia.app.network
