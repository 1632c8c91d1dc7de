package com.telrevel.kad.ui.feed
